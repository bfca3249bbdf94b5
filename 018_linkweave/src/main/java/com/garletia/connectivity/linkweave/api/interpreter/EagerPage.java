/*
 * Holds a page of results that is fully in memory: items are copied into an unmodifiable list and
 * the next page is an optional serializable token, so close has nothing to release. Equality and
 * hashing use both fields. The nested factories build pages from raw data, and getBuilderFunction
 * fixes the shape up front. Paginated data is a Map with "items" and "nextPage". Non-paginated
 * data is a bare List with no next page. Each element passes through the caller's buildItem.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.Serial;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class EagerPage<T> implements Page<T> {
  @Serial
  private static final long serialVersionUID = 1L;

  private final List<T> items;
  private final @Nullable Serializable nextPage;

  public EagerPage(List<T> items, @Nullable Serializable nextPage) {
    // List.copyOf makes later changes to the caller's list invisible and throws on null items.
    this.items = List.copyOf(items);
    this.nextPage = nextPage;
  }

  @Override
  public List<T> getItems() {
    return items;
  }

  @Override
  public Optional<Serializable> getNextPage() {
    return Optional.ofNullable(nextPage);
  }

  /**
   * Always empty, because items here are already built objects and no raw content is kept.
   */
  @Override
  public Optional<Iterator<Content>> getRawItems() {
    return Optional.empty();
  }

  @Override
  public Page<T> asJsonSerializable() {
    return this;
  }

  @Override
  public String toString() {
    // The next page is left out when absent, so a last page prints as "Page{items=[a, b]}".
    StringBuilder sb = new StringBuilder("Page{items=").append(items);
    if (nextPage != null) {
      sb.append(", nextPage=").append(nextPage);
    }
    sb.append('}');
    return sb.toString();
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof EagerPage<?> page)) return false;
    return Objects.equals(items, page.items) && Objects.equals(nextPage, page.nextPage);
  }

  public static <I> PageFactory<I> factory() {
    return new PageFactory<>();
  }

  @Override
  public int hashCode() {
    return Objects.hash(items, nextPage);
  }

  @Override
  public void close() {
    // nothing to do. All items and the next page identifiers eagerly loaded into memory
  }

  @Override
  public boolean isPage() {
    return true;
  }

  @Override
  public boolean isContent() {
    return false;
  }

  @Override
  public Page<?> asPage() {
    return this;
  }

  @Override
  public Content asContent() {
    throw new UnsupportedOperationException();
  }

  public static abstract class AbstractPageFactory<P extends EagerPage<I>, I> {

    protected AbstractPageFactory() {
    }

    /**
     * The choice is made once, so the returned function applies the same parsing to every input.
     */
    public Function<Object, P> getBuilderFunction(boolean paginated, Function<Object, ? extends I> buildItem) {
      return paginated
          ? (data -> fromPaginatedData(data, buildItem))
          : (data -> fromNotPaginatedData(data, buildItem));
    }

    public abstract P fromNotPaginatedData(Object data, Function<Object, ? extends I> buildItem);

    public abstract P fromPaginatedData(Object data, Function<Object, ? extends I> buildItem);

    protected static <P, Q> List<Q> mapList(List<P> l, Function<? super P, ? extends Q> buildItem) {
      return l.stream().<Q>map(buildItem).toList();
    }

    @SuppressWarnings("unchecked")
    protected List<I> getItems(Function<Object, ? extends I> buildItem, Map<?, ?> pageMap) {
      return mapList((List<Object>) pageMap.get("items"), buildItem);
    }
  }

  public static class PageFactory<I> extends AbstractPageFactory<EagerPage<I>, I> {

    @Override
    @SuppressWarnings("unchecked")
    public EagerPage<I> fromNotPaginatedData(Object data, Function<Object, ? extends I> buildItem) {
      return new EagerPage<>(mapList((List<Object>) data, buildItem), null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EagerPage<I> fromPaginatedData(Object data, Function<Object, ? extends I> buildItem) {
      var pageMap = (Map<?, ?>) data;
      return new EagerPage<>(super.getItems(buildItem, pageMap), (Serializable) pageMap.get("nextPage"));
    }
  }
}
