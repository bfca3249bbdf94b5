/* Stand-in for the extension host API type Either: only the members this project calls, written from its callers. */
package org.mule.runtime.core.api.functional;

import java.util.function.Function;

/**
 * Holds either a left or a right value.
 */
public final class Either<L, R> {

  private final L left;
  private final R right;

  private Either(L left, R right) {
    this.left = left;
    this.right = right;
  }

  public static <L, R> Either<L, R> left(L value) {
    return new Either<>(value, null);
  }

  public static <L, R> Either<L, R> right(R value) {
    return new Either<>(null, value);
  }

  public boolean isLeft() {
    return left != null;
  }

  public boolean isRight() {
    return right != null;
  }

  public <T> T reduce(Function<? super L, ? extends T> leftFunc, Function<? super R, ? extends T> rightFunc) {
    return isLeft() ? leftFunc.apply(left) : rightFunc.apply(right);
  }
}
