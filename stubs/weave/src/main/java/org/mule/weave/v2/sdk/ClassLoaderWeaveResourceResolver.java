/*
 * Stand-in for the DataWeave SDK: reads module sources (a/b/C.dwl for a::b::C) from the context
 * class loader.
 */
package org.mule.weave.v2.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

public class ClassLoaderWeaveResourceResolver implements WeaveResourceResolver {

  public static ClassLoaderWeaveResourceResolver apply() {
    return new ClassLoaderWeaveResourceResolver();
  }

  @Override
  public Option<WeaveResource> resolve(NameIdentifier name) {
    return resolvePath(name.toPath());
  }

  @Override
  public Option<WeaveResource> resolvePath(String path) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = ClassLoaderWeaveResourceResolver.class.getClassLoader();
    }
    URL url = loader.getResource(path.startsWith("/") ? path.substring(1) : path);
    if (url == null) {
      return Option.empty();
    }
    try (InputStream in = url.openStream()) {
      return Option.apply(WeaveResource.apply(url.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
