/*
 * Builds operation names from an HTTP method and a URI path template. OData key segments are first
 * reduced to their key names, then the path is split on '/'. Each segment yields either its
 * literal text or the names inside braces. Each piece is sanitized, split with
 * ParserUtils.splitCaps using "_" and upper-cased. The canonical name joins the method's action
 * name, the resources and, after "_BY_", the parameters; the friendly form rewords that.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.ParserUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class OperationNamingUtils {

  /**
   * The lazy group makes "{a}{b}" give two matches, "a" and "b", rather than one spanning both.
   */
  private static final String URI_PARAMETER_REGEX = "\\{(.*?)}";

  private static final Pattern URI_PARAMETER_PATTERN = Pattern.compile(URI_PARAMETER_REGEX);

  private OperationNamingUtils() {}

  public static String buildFriendlyCanonicalOperationName(HTTPMethod method, String path) {
    // A canonical name such as GET_USERS_BY_ID becomes "get users by id" and then "Get users by
    // id".
    String lowerCaseName = buildCanonicalOperationName(method, path).toLowerCase().replace('_', ' ');
    return StringUtils.capitalize(lowerCaseName);
  }

  public static List<String> getPathResources(String path) {
    return getPathElements(path, false);
  }

  public static List<String> getPathParameters(String path) {
    return getPathElements(path, true);
  }

  private static List<String> getPathElements(String path, boolean findParameters) {
    List<String> elements = new LinkedList<>();

    // OData rewriting happens first so that key='{value}' braces are gone before parameters are
    // searched.
    String remainingPath = replaceODataParams(path);
    while (StringUtils.isNotBlank(remainingPath)) {
      int resourceEndIndex = remainingPath.indexOf('/');
      if (resourceEndIndex < 0) {
        resourceEndIndex = remainingPath.length();
      }

      String pathSegment = remainingPath.substring(0, resourceEndIndex);
      // Empty segments from a leading, trailing or doubled slash are skipped.
      if (StringUtils.isNotBlank(pathSegment)) {
        if (findParameters) {
          for (String uriParameter : getUriParametersFromPathSegment(pathSegment)) {
            elements.add(getCapUnderscoreName(uriParameter));
          }
        } else {
          for (String uriResource : getUriResourcesFromPathSegment(pathSegment)) {
            elements.add(getCapUnderscoreName(uriResource));
          }
        }
      }

      // When no slash remains, substring at the length gives an empty string, which ends the loop.
      if (resourceEndIndex < remainingPath.length()) {
        remainingPath = remainingPath.substring(resourceEndIndex + 1);
      } else {
        remainingPath = remainingPath.substring(resourceEndIndex);
      }
    }

    return elements;
  }

  public static String buildCanonicalOperationName(HTTPMethod method, String path) {
    List<String> resources = getPathResources(path);
    List<String> parameters = getPathParameters(path);

    StringBuilder operationNameBuilder = new StringBuilder(method.getActionName());

    if (!resources.isEmpty()) {
      operationNameBuilder.append("_").append(StringUtils.join(resources, "_"));
    }

    if (!parameters.isEmpty()) {
      operationNameBuilder.append("_BY_").append(StringUtils.join(parameters, "_"));
    }
    return operationNameBuilder.toString();
  }

  // Reduces OData key segments such as key='{value}' to just the key name.
  private static String replaceODataParams(String string) {
    // For example, Items(id='{itemId}') becomes Items(id), so itemId is no longer found as a URI
    // parameter.
    Pattern oDataParameterPattern = Pattern.compile("([^\\s(){}=,]+)='\\{([^\\s(){}=,]+)}'");
    Matcher oDataParameterMatcher = oDataParameterPattern.matcher(string);
    return oDataParameterMatcher.replaceAll("$1");
  }

  private static List<String> getUriParametersFromPathSegment(String pathSegment) {
    Matcher matcher = URI_PARAMETER_PATTERN.matcher(pathSegment);
    List<String> results = new LinkedList<>();
    while (matcher.find()) {
      results.add(matcher.group(1));
    }
    return results;
  }

  private static List<String> getUriResourcesFromPathSegment(String pathSegment) {
    // Splitting on the parameter pattern keeps the text around braces: "user{id}x" gives "user"
    // and "x", and blank pieces are dropped.
    return Arrays.stream(pathSegment.split(URI_PARAMETER_REGEX)).filter(StringUtils::isNotBlank)
        .collect(Collectors.toList());
  }

  private static String getCapUnderscoreName(String name) {
    return splitCapsWithUnderscores(getSanitizedOperationName(name)).toUpperCase();
  }

  private static String getSanitizedOperationName(String name) {
    // Hyphens become underscores before other symbols are stripped, so "-foo.bar" becomes
    // "_foobar" and then "foobar"; only one leading underscore is removed.
    name = name.replaceAll("-", "_");
    name = name.replaceAll("[^a-zA-Z0-9_-]", "");
    if (name.startsWith("_")) {
      name = name.replaceFirst("_", "");
    }
    return name;
  }

  private static String splitCapsWithUnderscores(String name) {
    return ParserUtils.splitCaps(name, "_");
  }
}
