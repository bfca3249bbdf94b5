/* Stand-in for the extension host API type ClassUtils: only the members this project calls, written from its callers. */
package org.mule.runtime.core.api.util;

public final class ClassUtils {

  private ClassUtils() {}

  public static <T> T instantiateClass(Class<? extends T> clazz, Object... constructorArgs) throws Exception {
    Class<?>[] types = new Class<?>[constructorArgs.length];
    for (int i = 0; i < constructorArgs.length; i++) {
      types[i] = constructorArgs[i].getClass();
    }
    return clazz.getDeclaredConstructor(types).newInstance(constructorArgs);
  }
}
