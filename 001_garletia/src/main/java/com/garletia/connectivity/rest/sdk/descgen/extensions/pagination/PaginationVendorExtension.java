/*
 * Turns pagination declarations read from the API's extension graph into extra paginated
 * operations on the connector descriptor. prepare must run before anything else, because it fills
 * the strategy map and operation list that both apply methods and resolveDerivedOperation read.
 * The model-level apply checks that each paginated operation names a base operation that exists.
 * The per-operation apply then adds, for each matching paginated operation, a copy of the base
 * operation under the paginated ID, plus a pagination declaration built by the matched strategy.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PaginationVendorExtension extends VendorExtension {

    /**
     * Strategies keyed by their strategy name; filled by prepare and empty when the graph declares
     * no pagination block.
     */
    private Map<String, Pagination> paginationStrategies;
    /**
     * Paginated operation declarations in graph order; empty when nothing is declared.
     */
    private List<PaginatedOperation> paginatedOperations;

    /**
     * Mapped classes handed to the loader when it reads the pagination extension out of the API
     * graph.
     */
    private final ExtensionLoader loader = new ExtensionLoader(Arrays.asList(
            PaginationsMetadata.class,
            HypermediaPagination.class,
            OffsetPagination.class,
            MarkerPagination.class,
            PageNumberPagination.class,
            PaginatedOperation.class,
            BaseOperationReference.class,
            PaginationParameters.class,
            PaginationExtraction.class,
            Expression.class
    ));

    @Override
    public String getDialectUrl() {
        // Classpath path of the dialect that defines the pagination extension vocabulary.
        return "/com/garletia/connectivity/rest/sdk/descgen/extensions/pagination/dialect.yaml";
    }

    @Override
    public void prepare(AMFAPIModel apiModel) {
        // The root object is always produced, but its pagination block may be null when the API
        // declares none.
        PaginationsMetadata paginationsMetadata = loader.extend(apiModel.graph(), PaginationExtendedRoot.class).getPaginationStrategies();
        // Collectors.toMap throws IllegalStateException if two strategies share a name, so
        // strategy names must be unique.
        this.paginationStrategies = Optional.ofNullable(paginationsMetadata)
                .map(p -> p.getPaginations().stream().collect(Collectors.toMap(Pagination::getStrategy, Function.identity())))
                .orElse(Collections.emptyMap());
        this.paginatedOperations = Optional.ofNullable(paginationsMetadata).map(PaginationsMetadata::getOperations).orElse(Collections.emptyList());
    }

    @Override
    public void apply(AMFAPIModel apiModel,
                      ConnectorDescriptorBuilder connectorDescriptor,
                      CreateMetaDescriptor cmd) throws InvalidVendorExtension {
        // Each reference is checked before any operation is built, so a dangling base ID fails
        // with the position of that ID in the source.
        for (PaginatedOperation paginatedOperation : paginatedOperations) {
            String baseOperationId = paginatedOperation.getBaseOperationReference().getOperationId();
            if (!apiModel.findOperation(baseOperationId).isPresent()) {
                throw new InvalidVendorExtension("Paginated operation with id '" + paginatedOperation.getOperationId() + "' refers no a non-existent base operation with id '" + baseOperationId + "'.", paginatedOperation.getBaseOperationReference().getOperationIdLocation());
            }
        }
    }

    @Override
    public void apply(AMFOperationModel apiOperationModel,
                      OperationAdapterDescriptor operationAdapterDescriptor,
                      ConnectorDescriptorBuilder connectorDescriptor,
                      CreateMetaDescriptor cmd) {

        String currentOperationId = apiOperationModel.getOperationId();

        // An operation without an ID can't be the base of any paginated operation, so it gets
        // nothing.
        if (currentOperationId == null) {
            return;
        }

        // One base operation can yield several paginated operations; those with include set to
        // false are skipped.
        paginatedOperations.stream()
                .filter(p -> p.getBaseOperationReference().getOperationId().equals(currentOperationId))
                .filter(PaginatedOperation::getInclude)
                .forEach(p -> {
                    // The strategy is found by the name in the paginated operation's parameters.
                    // For example, name "offset" must match a strategy whose getStrategy() is
                    // "offset", or this throws.
                    Pagination matchedPagination = Optional.ofNullable(paginationStrategies.get(p.getPaginationParameters().getName()))
                            .orElseThrow(() -> new IllegalArgumentException(String.format("Cannot locate defined pagination strategy: %s referenced by paginatedOperationId: %s, for baseOperationId: %s.",
                                    p.getPaginationParameters().getName(),
                                    p.getOperationId(),
                                    p.getBaseOperationReference().getOperationId())));

                    // Copy base operation metadata with paginated operationId
                    OperationAdapterDescriptor operationAdapterDescriptorWithPagination = OperationAdapterDescriptor.builder()
                            .operationId(p.getOperationId())
                            .baseEndpoint(operationAdapterDescriptor.getBaseEndpoint())
                            .displayName(p.getSummary())
                            .description(p.getDescription())
                            .parameters(operationAdapterDescriptor.getParameters())
                            .pagination(matchedPagination.getStrategy() + "-" + p.getOperationId())
                            .build();

                    // The base operation's descriptor is left in place, and this one is added
                    // beside it. Its pagination reference is strategy plus "-" plus paginated ID,
                    // e.g. "offset-listUsersPaged".
                    connectorDescriptor.addOperationAdapterDescriptor(operationAdapterDescriptorWithPagination);

                    // Built with the same paginated ID that went into the reference above, so the
                    // operation and its declaration line up.
                    PaginationDeclarationDescriptor paginationDeclarationDescriptor =
                            matchedPagination.getPaginationDeclarationDescriptor(p, p.getOperationId());

                    connectorDescriptor.addPagination(paginationDeclarationDescriptor);
                });
    }


    @Override
    public Optional<String> resolveDerivedOperation(@NotNull String derivedOperationId) {
        // Maps a paginated operation ID back to its base operation ID. Returns the first match, or
        // empty when the ID is not a paginated one.
        return paginatedOperations.stream()
                .filter(po -> po.getOperationId().equals(derivedOperationId))
                .map(po -> po.getBaseOperationReference().getOperationId())
                .findFirst();
    }
}
