/*
 * Holds one page of already built items with an optional serializable token for fetching the next
 * page, and supplies factories that build such pages from raw data. The function returned by
 * getBuilderFunction chooses once, by the paginated flag, between reading a plain list and reading
 * a map with 'items' and 'nextPage' entries. Each raw element passes through the item builder.
 */
package com.garletia.connectivity.linkweave.api.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class EagerPage<T> implements Page<T> {

    private static final long serialVersionUID = 1L;

    private final List<T> items;
    private final @Nullable Serializable nextPage;

    public EagerPage(List<T> items, @Nullable Serializable nextPage) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list are not
        // seen; it throws NullPointerException on a null list or a null element.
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Page").append("{");
        sb.append("items=").append(items);
        // A null token is left out, giving for example Page{items=[a, b]}.
        if (nextPage != null) {
            sb.append(", nextPage=").append(nextPage);
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Pattern match on EagerPage, so subclass instances with equal items and token also
        // compare equal.
        if (o instanceof EagerPage<?> page) {
            return Objects.equals(items, page.items) && Objects.equals(nextPage, page.nextPage);
        }
        return false;
    }

    public static <I> PageFactory<I> factory() { return new PageFactory<>(); }

    @Override
    public int hashCode() {
        return Objects.hash(items, nextPage);
    }

    /**
     * Nothing to release, since the items are held in memory.
     */
    @Override
    public void close() throws Exception {
    }

    public static abstract class AbstractPageFactory<P extends EagerPage<I>, I> {

        protected AbstractPageFactory() {
            super();
        }

        public Function<Object, P> getBuilderFunction(boolean paginated,
                                                      Function<Object, ? extends I> buildItem) {
            return paginated ?
                    data -> fromPaginatedData(data, buildItem) :
                    data -> fromNotPaginatedData(data, buildItem);
        }

        public abstract P fromNotPaginatedData(Object data, Function<Object, ? extends I> buildItem);

        public abstract P fromPaginatedData(Object data, Function<Object, ? extends I> buildItem);

        protected static <P, Q> List<Q> mapList(List<P> l, Function<? super P, ? extends Q> buildItem) {
            return l.stream().<Q>map(buildItem).toList();
        }

        protected List<I> getItems(Function<Object, ? extends I> buildItem, Map<?, ?> pageMap) {
            // A map without an 'items' entry yields null and fails with NullPointerException in
            // mapList, and a non-list value fails the cast.
            return mapList((List<?>) pageMap.get("items"), buildItem);
        }
    }


    public static class PageFactory<I> extends AbstractPageFactory<EagerPage<I>, I> {

        @Override
        public EagerPage<I> fromNotPaginatedData(Object data, Function<Object, ? extends I> buildItem) {
            // Non-paginated data must itself be a List, and the page gets no token.
            return new EagerPage<I>(mapList((List<?>) data, buildItem), null);
        }

        @Override
        public EagerPage<I> fromPaginatedData(Object data, Function<Object, ? extends I> buildItem) {
            Map<?, ?> pageMap = (Map<?, ?>) data;
            // The 'nextPage' value must be Serializable or absent; when absent, the page has no
            // next page.
            return new EagerPage<I>(super.getItems(buildItem, pageMap), (Serializable) pageMap.get("nextPage"));
        }
    }
}
