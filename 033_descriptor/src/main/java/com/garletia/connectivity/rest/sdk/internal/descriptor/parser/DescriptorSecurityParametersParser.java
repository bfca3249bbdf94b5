/*
 * Reads the username, password or token object nested in a scheme's defaultParameters element and
 * turns it into a SecurityDefaultParameterDescriptor. The three public methods differ only in the
 * property they pass to one private reader. That reader collects the name, display name,
 * description, default value and location of the object it finds.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseDisplayName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecurityDefaultParameterDescriptor;

/**
 * Reads the default parameters (username, password, token) of a built-in security scheme. An
 * absent parameter gives null.
 */
public class DescriptorSecurityParametersParser {

  /**
   * Property holding the default value string of a single parameter object.
   */
  private static final String REST_SDK_DEFAULT_VALUE = REST_SDK_PREFIX + "defaultValue";

  /**
   * Reads REST_SDK_PREFIX + "username"; the password and token methods below follow the same
   * pattern with their own property.
   */
  public SecurityDefaultParameterDescriptor parseSecurityDefaultParameterUsername(DialectDomainElement element) {
    return parse(element, REST_SDK_PREFIX + "username");
  }

  public SecurityDefaultParameterDescriptor parseSecurityDefaultParameterPassword(DialectDomainElement element) {
    return parse(element, REST_SDK_PREFIX + "password");
  }

  public SecurityDefaultParameterDescriptor parseSecurityDefaultParameterToken(DialectDomainElement element) {
    return parse(element, REST_SDK_PREFIX + "token");
  }

  /**
   * Looks up a single object under the given property of the defaultParameters element.
   */
  private SecurityDefaultParameterDescriptor parse(DialectDomainElement element, String property) {
    DialectDomainElement parameter = parseSingleObjectProperty(element, property);
    if (parameter == null) {
      return null;
    }
    // The default value is read as a string and stored as written, with no conversion.
    return new SecurityDefaultParameterDescriptor(parseCoreName(parameter), parseDisplayName(parameter),
                                                  parseCoreDescription(parameter),
                                                  parseSingleStringProperty(parameter, REST_SDK_DEFAULT_VALUE),
                                                  parseElementLocation(parameter));
  }
}
