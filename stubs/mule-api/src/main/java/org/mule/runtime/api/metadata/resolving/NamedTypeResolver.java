/* Stand-in for the extension host API type NamedTypeResolver: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata.resolving;

public interface NamedTypeResolver {

  String getCategoryName();

  default String getResolverName() {
    return getClass().getName();
  }
}
