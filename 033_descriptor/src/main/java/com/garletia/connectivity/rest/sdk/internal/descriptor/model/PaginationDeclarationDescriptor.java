/*
 * Describes a named pagination declaration: its kind, the name of the paging parameter, optional
 * starting values held as strings, and several weave expressions for reading the next token, next
 * URL, page count and paged response. This class does not decide which fields a given kind uses;
 * every field is optional and stays null unless set. Instances come only from the Builder returned
 * by builder(). Its chained setters collect the values, and build() passes them to the private
 * constructor in a fixed positional order.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class PaginationDeclarationDescriptor extends DescriptorElement {
    private final String name;
    private final String kind;
    private final String paginationParameterName;
    private final WeaveExpressionDescriptor nextTokenExpression;
    private final WeaveExpressionDescriptor pagingResponseExpression;
    /**
     * Starting values are kept as strings, not numbers, so no parsing or range check happens here;
     * a value such as "0" or "1" is stored exactly as given.
     */
    private final String initialOffset;
    private final String initialPageNumber;
    private final WeaveExpressionDescriptor pageCountExpression;
    private final WeaveExpressionDescriptor nextUrlExpression;

    /**
     * The arguments are positional, and neighbours often share a type. Five are Strings: name,
     * kind, paginationParameterName, initialOffset and initialPageNumber. Four are
     * WeaveExpressionDescriptor: nextTokenExpression, pagingResponseExpression,
     * pageCountExpression and nextUrlExpression. A swap among same-typed arguments here or in
     * build() would compile yet mix up the values.
     */
    private PaginationDeclarationDescriptor(
            String name,
            String kind,
            String paginationParameterName,
            WeaveExpressionDescriptor nextTokenExpression,
            WeaveExpressionDescriptor pagingResponseExpression,
            String initialOffset,
            String initialPageNumber,
            WeaveExpressionDescriptor pageCountExpression,
            WeaveExpressionDescriptor nextUrlExpression,
            DescriptorElementLocation location) {
        // The body assigns nextUrlExpression before pageCountExpression, the reverse of the
        // parameter order. This has no effect, because each is a separate final field.
        super(location);
        this.name = name;
        this.kind = kind;
        this.paginationParameterName = paginationParameterName;
        this.nextTokenExpression = nextTokenExpression;
        this.pagingResponseExpression = pagingResponseExpression;
        this.initialOffset = initialOffset;
        this.initialPageNumber = initialPageNumber;
        this.nextUrlExpression = nextUrlExpression;
        this.pageCountExpression = pageCountExpression;
    }

    /**
     * Returns a new Builder whose fields are all null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getPaginationParameterName() {
        return paginationParameterName;
    }

    public WeaveExpressionDescriptor getPagingResponseExpression() {
        return pagingResponseExpression;
    }

    public WeaveExpressionDescriptor getNextTokenExpression() {
        return nextTokenExpression;
    }

    public String getInitialOffset() {
        return initialOffset;
    }

    public String getInitialPageNumber() {
        return initialPageNumber;
    }

    public WeaveExpressionDescriptor getPageCountExpression() {
        return pageCountExpression;
    }

    public WeaveExpressionDescriptor getNextUrlExpression() {
        return nextUrlExpression;
    }

    /**
     * Collects values one at a time; each setter returns this for chaining. A builder reused after
     * build() keeps its values, so a second build() yields another descriptor with the same values
     * and shared expression objects.
     */
    public static class Builder {
        private String name;
        private String kind;
        private String paginationParameterName;
        private WeaveExpressionDescriptor nextTokenExpression;
        private WeaveExpressionDescriptor pagingResponseExpression;
        private String initialOffset;
        private String initialPageNumber;
        private WeaveExpressionDescriptor pageCountExpression;
        private WeaveExpressionDescriptor nextUrlExpression;
        private DescriptorElementLocation location;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder() {

        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }


        public Builder kind(String kind) {
            this.kind = kind;
            return this;
        }


        public Builder paginationParameterName(String paginationParameterName) {
            this.paginationParameterName = paginationParameterName;
            return this;
        }


        public Builder nextTokenExpression(WeaveExpressionDescriptor nextTokenExpression) {
            this.nextTokenExpression = nextTokenExpression;
            return this;
        }


        public Builder pagingResponseExpression(WeaveExpressionDescriptor pagingResponseExpression) {
            this.pagingResponseExpression = pagingResponseExpression;
            return this;
        }


        /**
         * Stored as text; whether the string holds a valid number is not checked here.
         */
        public Builder initialOffset(String initialOffset) {
            this.initialOffset = initialOffset;
            return this;
        }

        public Builder initialPageNumber(String initialPageNumber) {
            this.initialPageNumber = initialPageNumber;
            return this;
        }

        public Builder pageCountExpression(WeaveExpressionDescriptor pageCountExpression) {
            this.pageCountExpression = pageCountExpression;
            return this;
        }

        public Builder nextUrlExpression(WeaveExpressionDescriptor nextUrlExpression) {
            this.nextUrlExpression = nextUrlExpression;
            return this;
        }

        public Builder location(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        /**
         * Must list the arguments in the same order as the private constructor; because several
         * neighbours share a type, the compiler cannot catch a swap.
         */
        public PaginationDeclarationDescriptor build() {
            return new PaginationDeclarationDescriptor(name,
                    kind,
                    paginationParameterName,
                    nextTokenExpression,
                    pagingResponseExpression,
                    initialOffset,
                    initialPageNumber,
                    pageCountExpression,
                    nextUrlExpression,
                    location);
        }
    }
}
