/*
 * Stand-in for the DataWeave SDK: finds the resources of modules by name or path.
 */
package org.mule.weave.v2.sdk;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public interface WeaveResourceResolver {

  Option<WeaveResource> resolve(NameIdentifier name);

  Option<WeaveResource> resolvePath(String path);

  default Option<BinaryWeaveResource> resolveBinary(NameIdentifier name) {
    return Option.empty();
  }

  default Option<BinaryWeaveResource> resolveBinaryPath(String path) {
    return Option.empty();
  }

  default Seq<WeaveResource> resolveAll(NameIdentifier name) {
    List<WeaveResource> all = new ArrayList<>();
    Option<WeaveResource> one = resolve(name);
    if (one.isDefined()) {
      all.add(one.get());
    }
    return JavaConverters.asScalaBuffer(all);
  }

  default boolean canResolveResource(NameIdentifier name) {
    return resolve(name).isDefined();
  }
}
