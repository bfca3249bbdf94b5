/*
 * Stand-in for the extension host's metadata type model: annotation holding the alias a type is known by.
 */
package org.mule.metadata.api.annotation;

public class TypeAliasAnnotation extends AbstractValueAnnotation<String> {

  public TypeAliasAnnotation(String value) {
    super(value);
  }

  @Override
  public String getName() {
    return "typeAlias";
  }
}
