/*
 * Stand-in for the extension host's API: annotation holding the semantic terms of a type.
 */
package org.mule.runtime.extension.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.AbstractValueAnnotation;

import java.util.Set;

public class SemanticTermsTypeAnnotation extends AbstractValueAnnotation<Set<String>> {

  public SemanticTermsTypeAnnotation(Set<String> semanticTerms) {
    super(semanticTerms);
  }

  public Set<String> getSemanticTerms() {
    return getValue();
  }

  @Override
  public String getName() {
    return "semanticTerms";
  }
}
