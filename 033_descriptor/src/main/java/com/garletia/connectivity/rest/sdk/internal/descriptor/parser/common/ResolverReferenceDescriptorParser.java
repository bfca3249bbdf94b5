/*
 * Links each resolver reference in a parsed descriptor to the declaration it names, then turns a
 * linked element into a reference descriptor. linkDeclarations must run first, over the encoded
 * root: it walks the whole element tree, finds every element that carries a reference name, looks
 * the name up among the root's value provider or sample data declarations and stores the
 * declaration on that element. parse later reads the stored declaration back. An element that was
 * never linked yields null, and callers take that as the sign to read the element as an inline
 * definition.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRequired;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.exception.DescriptorParsingException;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Parses a value provider or sample data that names one of the descriptor's resolver declarations:
 * the declaration (its parameters and definition) and the arguments passed to it.
 */
public class ResolverReferenceDescriptorParser {

  private static final String RESOLVER_REFERENCE = REST_SDK_PREFIX + "resolverReference";
  private static final String RESOLVER_ARGUMENTS = REST_SDK_PREFIX + "resolverArguments";
  private static final String RESOLVER_PARAMETERS = REST_SDK_PREFIX + "resolverParameters";
  private static final String RESOLVER_DEFINITION = REST_SDK_PREFIX + "resolverDefinition";
  private static final String PARAMETER_TYPE = REST_SDK_PREFIX + "parameterType";

  /**
   * The declared element a reference names, set on the reference by {@link #linkDeclarations}.
   */
  private static final String DECLARATION = REST_SDK_PREFIX + "resolverDeclaration";

  private final ArgumentDescriptorParser argumentParser = new ArgumentDescriptorParser();

  /**
   * Hands each reference the declaration it names: a value provider's among the value provider
   * declarations, a sample data's among the sample data declarations. A name that matches no
   * declaration stops the parsing.
   */
  public static void linkDeclarations(DialectDomainElement encodes) throws DescriptorParsingException {
    Map<String, DialectDomainElement> valueProviders = byName(encodes, "valueProviderDeclarations");
    Map<String, DialectDomainElement> sampleData = byName(encodes, "sampleDataDeclarations");
    List<DialectDomainElement> references = new ArrayList<>();
    collectReferences(encodes, references);
    for (DialectDomainElement reference : references) {
      String name = parseSingleStringProperty(reference, RESOLVER_REFERENCE);
      // The kind comes from the element's type IRIs. Only elements typed SampleData are looked up
      // among sample data declarations; any other reference, whatever its type, is looked up among
      // value provider declarations.
      boolean isSampleData = reference.getTypeIris().contains(REST_SDK_PREFIX + "SampleData");
      DialectDomainElement declaration = (isSampleData ? sampleData : valueProviders).get(name);
      // A name that is missing, or that is declared only under the other kind, fails here with the
      // element's source location, or with an empty location when the annotation has none.
      if (declaration == null) {
        throw new DescriptorParsingException(String.format("No %s declaration named '%s' (referenced at %s)",
                                                           isSampleData ? "sample data" : "value provider", name,
                                                           reference.annotations().location().orElse("")));
      }
      // Stores the declaration object on the reference element itself, so parse can find it later
      // under DECLARATION without needing the root.
      reference.withValue(DECLARATION, declaration, null);
    }
  }

  /**
   * The reference, or null when the element is an inline definition. The definition of the
   * declaration is read by the given parser.
   */
  public <T extends ResolverDefinitionDescriptor<T>> ResolverReferenceDescriptor<T> parse(
      DialectDomainElement element, Function<DialectDomainElement, T> definitionParser) {
    // Non-null only on elements that linkDeclarations has linked.
    DialectDomainElement declaration = parseSingleObjectProperty(element, DECLARATION);
    if (declaration == null) {
      return null;
    }
    // Parameters come from the declaration, in declaration order, each with its name, type string,
    // required flag and location.
    List<ResolverParameterDescriptor> parameters = declaration.getObjectByProperty(RESOLVER_PARAMETERS).stream()
        .map(p -> new ResolverParameterDescriptor(parseCoreName(p), parseSingleStringProperty(p, PARAMETER_TYPE),
                                                  parseRequired(p), parseElementLocation(p)))
        .collect(Collectors.toList());
    // Arguments come from the referencing element. Each is read by the argument parser and copied
    // into a ResolverArgumentDescriptor with the same name, value and location.
    List<ResolverArgumentDescriptor> arguments = element.getObjectByProperty(RESOLVER_ARGUMENTS).stream()
        .map(argumentParser::parse)
        .map(a -> new ResolverArgumentDescriptor(a.getName(), a.getValue(), a.getLocation()))
        .collect(Collectors.toList());
    // The declaration's definition is handed to the caller's parser. A declaration referenced from
    // several places is therefore parsed again for each reference.
    T definition = definitionParser.apply(parseSingleObjectProperty(declaration, RESOLVER_DEFINITION));
    // Two locations are kept: the declaration's own, and the referencing element's on the
    // reference.
    return new ResolverReferenceDescriptor<>(new ResolverDeclarationDescriptor<>(parseCoreName(declaration), parameters,
                                                                                 definition,
                                                                                 parseElementLocation(declaration)),
                                             arguments, parseElementLocation(element));
  }

  /**
   * Indexes the root's declarations under the given term by name. When two declarations share a
   * name the first wins: declarations a, b, a map a to the first one, and no error is raised for
   * the duplicate.
   */
  private static Map<String, DialectDomainElement> byName(DialectDomainElement encodes, String term) {
    return encodes.getObjectByProperty(REST_SDK_PREFIX + term).stream()
        .collect(Collectors.toMap(d -> parseCoreName(d), d -> d, (first, second) -> first));
  }

  /**
   * Depth-first walk that appends every element with a reference name, the starting element
   * included, to the given list in visit order.
   */
  private static void collectReferences(DialectDomainElement element, List<DialectDomainElement> references) {
    if (parseSingleStringProperty(element, RESOLVER_REFERENCE) != null) {
      references.add(element);
    }
    // Follows every property of the element's graph, not only known ones, so references nested at
    // any depth are found.
    for (String property : element.graph().properties()) {
      element.getObjectByProperty(property).forEach(child -> collectReferences(child, references));
    }
  }
}
