/*
 * Wraps another resolver and passes every source lookup (by name, by path, all matches and the
 * can-resolve check) straight to it, while both binary lookups return an empty Option, so callers
 * only ever get source resources through this resolver.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.BinaryWeaveResource;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;
import scala.collection.Seq;

public class SourceOnlyWeaveResourceResolver implements WeaveResourceResolver {

  private final WeaveResourceResolver delegate;

  public SourceOnlyWeaveResourceResolver(WeaveResourceResolver delegate) {
    this.delegate = delegate;
  }

  @Override
  public Option<WeaveResource> resolve(NameIdentifier name) {
    return delegate.resolve(name);
  }

  @Override
  public Option<WeaveResource> resolvePath(String path) {
    return delegate.resolvePath(path);
  }

  /**
   * Answers empty without asking the delegate, so binary resources are never offered even when the
   * delegate has them.
   */
  @Override
  public Option<BinaryWeaveResource> resolveBinary(NameIdentifier name) {
    return Option.empty();
  }

  @Override
  public Option<BinaryWeaveResource> resolveBinaryPath(String path) {
    return Option.empty();
  }

  @Override
  public Seq<WeaveResource> resolveAll(NameIdentifier name) {
    return delegate.resolveAll(name);
  }

  @Override
  public boolean canResolveResource(NameIdentifier name) {
    return delegate.canResolveResource(name);
  }
}
