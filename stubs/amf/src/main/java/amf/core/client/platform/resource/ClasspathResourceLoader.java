/*
 * Stand-in for the API-spec parser: loads resources named by a classpath path (/a/b/c.yaml).
 */
package amf.core.client.platform.resource;

import java.net.URL;

public class ClasspathResourceLoader {

  /** The URL of the resource on the context class path, or null when it is not there. */
  public URL resolve(String resource) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = ClasspathResourceLoader.class.getClassLoader();
    }
    return loader.getResource(resource.startsWith("/") ? resource.substring(1) : resource);
  }
}
