/*
 * Writes one pagination declaration as a block named after the declaration, holding its kind and a
 * parameters block whose keys depend on that kind. The kind selects one of four layouts:
 * hypermedia, offset, pagenumber or marker. Each layout writes the paging parameter name or
 * next-value expression it needs, and every supported layout then ends with a pagingResponse
 * expression. Kinds outside those four are rejected with an IllegalArgumentException.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;

import java.io.IOException;
import java.util.Locale;

/**
 * Pagination declaration descriptor writer that writes the yaml string for a PaginationDeclarationDescriptor. For example:
 * <code>
 * hypermedia:
 *    kind: hypermedia
 *    parameters:
 *      nextUrl:
 *        expression: "An expression"
 *      pagingResponse:
 *        expression: "An expression"
 * </code>
 */
public class PaginationDeclarationDescriptorWriter extends ElementWriter<PaginationDeclarationDescriptor> {

    private final PaginationDeclarationDescriptor paginationDeclarationDescriptor;

    public PaginationDeclarationDescriptorWriter(PaginationDeclarationDescriptor paginationDeclarationDescriptor, YamlWriter yamlWriter, WriterOptions options) {
        super(paginationDeclarationDescriptor, yamlWriter, options);
        this.paginationDeclarationDescriptor = paginationDeclarationDescriptor;
    }

    @Override
    public void write() throws IOException {
        block(paginationDeclarationDescriptor.getName(), this::writePaginationDeclarationDescriptorValue);
    }

    private void writePaginationDeclarationDescriptorValue() throws IOException {
        writeLocation();
        String kind = paginationDeclarationDescriptor.getKind();
        // The kind is written exactly as given, while the switch below compares a lower-cased
        // copy.
        yamlWriter.addKeyValueLine("kind", kind);
        block("parameters", () -> {
            writeLocation();
            // Locale.ROOT keeps the lower-casing independent of the default locale; for example, a
            // kind of PageNumber becomes pagenumber and selects that case.
            switch (kind.toLowerCase(Locale.ROOT)) {
                case "hypermedia":
                    addElementWithDWExpressionValue("nextUrl", paginationDeclarationDescriptor.getNextUrlExpression());
                    break;
                case "offset":
                    yamlWriter.addKeyValueLine("offsetParamName", paginationDeclarationDescriptor.getPaginationParameterName());
                    // The offset layout always writes the parameter name but writes initialOffset
                    // only when it is present.
                    yamlWriter.addKeyValueLineIfNotEmpty("initialOffset", paginationDeclarationDescriptor.getInitialOffset());
                    break;
                case "pagenumber":
                    yamlWriter.addKeyValueLine("pageNumberParamName", paginationDeclarationDescriptor.getPaginationParameterName());
                    // pageCount and initialPageNumber are both optional for the page number
                    // layout, while the parameter name is always written.
                    addElementWithDWExpressionValueIfNotEmpty("pageCount", paginationDeclarationDescriptor.getPageCountExpression());
                    yamlWriter.addKeyValueLineIfNotEmpty("initialPageNumber", paginationDeclarationDescriptor.getInitialPageNumber());
                    break;
                case "marker":
                    yamlWriter.addKeyValueLine("nextTokenParamName", paginationDeclarationDescriptor.getPaginationParameterName());
                    addElementWithDWExpressionValue("nextToken", paginationDeclarationDescriptor.getNextTokenExpression());
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Pagination kind unsupported: '%s'", kind));
            }
            // Every supported kind reaches this line after its case breaks, so pagingResponse is
            // the last entry in parameters.
            addElementWithDWExpressionValue("pagingResponse", paginationDeclarationDescriptor.getPagingResponseExpression());
        });
    }
}
