package com.garletia.connectivity.weave.analyzer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;

/**
 * Resolves DataWeave module sources (a/b/C.dwl for a::b::C) over a path of jar files and folders.
 * The path elements are searched in order and the first one that holds the resource wins; elements
 * that do not exist are skipped.
 */
public class PathBasedResourceResolver implements WeaveResourceResolver {

  private final List<File> pathElements;

  public PathBasedResourceResolver(List<File> pathElements) {
    this.pathElements = List.copyOf(pathElements);
  }

  @Override
  public Option<WeaveResource> resolve(NameIdentifier name) {
    return resolvePath(name.toPath());
  }

  @Override
  public Option<WeaveResource> resolvePath(String path) {
    String relativePath = path.startsWith("/") ? path.substring(1) : path;
    for (File element : pathElements) {
      try {
        if (element.isDirectory()) {
          File file = new File(element, relativePath);
          if (file.isFile()) {
            return Option.apply(WeaveResource.apply(file.toURI().toString(),
                                                    Files.readString(file.toPath(), StandardCharsets.UTF_8)));
          }
        } else if (element.isFile()) {
          try (ZipFile zip = new ZipFile(element)) {
            ZipEntry entry = zip.getEntry(relativePath);
            if (entry != null && !entry.isDirectory()) {
              try (InputStream in = zip.getInputStream(entry)) {
                String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return Option.apply(WeaveResource.apply("jar:" + element.toURI() + "!/" + relativePath, content));
              }
            }
          } catch (ZipException notAnArchive) {
            // A plain file on the path holds no modules.
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot read " + relativePath + " from " + element, e);
      }
    }
    return Option.empty();
  }
}
