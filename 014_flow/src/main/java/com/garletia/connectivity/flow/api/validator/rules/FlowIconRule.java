/*
 * Checks that a connector declares an icon and that the icon is a usable SVG. validate walks the
 * icons property, which must exist and be an array whose element type has a string-literal
 * resource ending in .svg with no spaces. The file is then looked up on the context class loader,
 * and a missing file is only a warning. validateIcon reads and parses the file and evaluates a
 * fixed list of XPath checks, adding one error per failing check. All of these messages use the
 * category 'connector'.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FlowIconRule extends Rule<DWType> {

  /**
   * The root element must be in this namespace; it is bound to the 'svg' prefix that the XPath
   * checks use.
   */
  public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

  public FlowIconRule() {
    // The rule is declared for any DWType in connector context, but validate casts the element to
    // ObjectType.
    super(DWType.class, ValidatableType.CONNECTOR);
  }

  @Override
  protected void validate(Validatable<DWType> element, ValidationContext ctx) {
    ObjectType connector = (ObjectType) element.getElement();
    Optional<KeyValuePairType> maybeIconsProperty = DWTypeUtils.getFieldByName(connector, "icons");

    // A missing icons property is an error, so every connector must declare one.
    if (maybeIconsProperty.isEmpty()) {
      ctx.addError(connector.getLocation(),
                   "Icon Property is empty. Expected: Icon Property to be present. Actual: Icon Property is Empty",
                   "connector");
      return;
    }

    KeyValuePairType iconsProperty = maybeIconsProperty.get(); // icons

    if (!(iconsProperty.getValue() instanceof ArrayType)) {
      ctx.addError(iconsProperty.getLocation(),
                   "Invalid type for icons property. Expected: Array of icon definitions",
                   "connector");
      return;
    }

    // Only the array's declared element type is inspected, so the resource check works on the type
    // and not on individual icon entries.
    DWType iconsObjectType = ((ArrayType)iconsProperty.getValue()).arrayOf();
    // get the resource property of icons
    Optional<String> maybeResourceName = TypeUtils.getObjectProperty(iconsObjectType, "resource")
        .map(KeyValuePairType::getValue)
        .filter(StringType.class::isInstance)
        .map(StringType.class::cast)
        .flatMap(x -> x.getValue());

    // A missing resource property, a non-string value, and a string type without a literal value
    // all produce an empty Optional and lead to this same error.
    if (maybeResourceName.isEmpty()) {
      ctx.addError(iconsProperty.getLocation(),
                   "The 'resource' property is not present in the icon definition.",
                   "connector");
      return;
    }

    String resourceName = maybeResourceName.get();

    // The checks run in order and the first failure returns. For example, 'my icon.png' reports
    // only the extension error, never the space error.
    if (!resourceName.endsWith(".svg")) {
      ctx.addError(iconsProperty.getLocation(),
                   "Invalid name for icon. Expected: Ending with .svg; Actual: " + resourceName,
                   "connector");
      return;
    }

    if (resourceName.contains(" ")) {
      ctx.addError(iconsProperty.getLocation(),
                   "Icon resource name should not have space. Expected: Resource Name of icon without space; Actual: " + resourceName,
                   "connector");
      return;
    }

    // The name is resolved as a classpath resource through the current thread's context class
    // loader. A null result gives a warning instead of an error, and validation continues.
    URL url = Thread.currentThread().getContextClassLoader().getResource(resourceName);
    if (url == null) {
      ctx.addWarning(iconsProperty.getLocation(),
                     "Couldn't find icon file '" + resourceName + "'",
                     "connector");
    } else {
      validateIcon(url, iconsProperty.getLocation(), ctx);
    }
  }

  private void validateIcon(URL url, Location location, ValidationContext ctx) {
    // validate the icon file is a valid svg

    Document doc = null;
    // try-with-resources closes the stream whether reading succeeds or fails.
    try (InputStream in = url.openStream()) {
      byte[] data = in.readAllBytes();

      // An empty file gets its own message and returns before any parsing is attempted.
      if (data.length == 0) {
        ctx.addError(location,
                     "Icon file is empty. It should contain icon data in svg format.",
                     "connector");
        return;
      }

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Rejecting DOCTYPE declarations turns off DTD-based entity processing. A file that contains
      // a DOCTYPE fails with a SAXException and is reported as unparseable.
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // Namespace awareness is required for the svg-prefixed XPath expressions to match elements
      // in the SVG namespace.
      dbFactory.setNamespaceAware(true);

      DocumentBuilder db = dbFactory.newDocumentBuilder();
      doc = db.parse(new ByteArrayInputStream(data));

    } catch (IOException e) {
      ctx.addError(location,
                   "Could not read icon file. Please check file permissions and try again: '" + url.getPath() + ". Error: " + e.getMessage(),
                   "connector");
    } catch (ParserConfigurationException e) {
      // A parser that cannot take the feature is a setup problem, not a defect in the icon, so it
      // is rethrown unchecked instead of being reported.
      throw new RuntimeException(e);
    } catch (SAXException e) {
      ctx.addError(location,
                   "Could not parse SVG icon. Make sure the SVG is not corrupted and try again: '" + url.getPath() + ". Error: " + e.getMessage(),
                   "connector");
    }

    // the error has already been reported, there is no document to check
    if (doc == null) {
      return;
    }

    XPathFactory xPathFactory = XPathFactory.newDefaultInstance();
    XPath xPath = xPathFactory.newXPath();

    // Only the 'svg' prefix is bound. Any other prefix maps to the empty string, which by the
    // NamespaceContext contract means no namespace.
    xPath.setNamespaceContext(new NamespaceContext() {
      @Override
      public String getNamespaceURI(String prefix) {
        return "svg".equals(prefix) ? SVG_NAMESPACE : "";
      }

      @Override
      public @Nullable String getPrefix(String namespaceURI) {
        return namespaceURI.equals(SVG_NAMESPACE) ? "svg" : null;
      }

      @Override
      public Iterator<String> getPrefixes(String namespaceURI) {
        // The same single prefix is returned whatever namespace is asked about.
        return List.of("svg").iterator();
      }
    });

    // now we can apply the XPaths with prefix "svg" for the SVG namespace
    List<Map.Entry<String, String>> validations = List.of(
        Map.entry("namespace-uri(/svg:svg) = 'http://www.w3.org/2000/svg'",
            "Must have an 'xmlns' attribute with the proper namespace"),
        Map.entry("/svg:svg[@id = 'icon']",
            "Must have an 'id' attribute with value 'icon'"),
        Map.entry("count(//svg:path/@fill) = count(//svg:path)",
            "Every path element in the SVG icon must have a 'fill' attribute"),
        Map.entry("count(//svg:clipPath) = 0",
            "SVG icons must not have 'clipPath' elements"),
        Map.entry("not(contains(/svg:svg/@width, 'px')) and not(contains(/svg:svg/@height, 'px'))",
            "SVG must not have 'width' or 'height' attributes with 'px' values")
    );

    // The lambda below needs an effectively final copy because doc is assigned inside the try
    // block.
    Document finalDoc = doc;
    // Each expression must evaluate to true; the filter keeps the checks that evaluate to false,
    // and each one adds its message at the icons location, so several errors can appear together.
    // If the root is not in the SVG namespace, /svg:svg selects nothing and namespace-uri returns
    // an empty string, so the first check fails. A root with two paths where only one has fill
    // gives counts of 1 and 2 and fails the fill check.
    validations.stream()
        .filter(e -> {
          try {
            return !xPath.evaluateExpression(e.getKey(), finalDoc, Boolean.class);
          } catch (XPathExpressionException ex) {
            throw new RuntimeException(ex);
          }
        })
        .forEach(e -> ctx.addError(location, e.getValue(), "connector"));
  }
}
