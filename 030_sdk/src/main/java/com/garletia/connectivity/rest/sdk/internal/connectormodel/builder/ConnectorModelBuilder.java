/*
 * Turns a parsed API model and a connector descriptor into one ConnectorModel. buildConnectorModel
 * calls AMFWrapper.initialize first and resolves the protocols next, because both the base URI and
 * the model use them. It then hands operations to ConnectorOperationBuilder, triggers to
 * ConnectorTriggerBuilder and value resolvers to ConnectorValueResolverBuilder. The remaining
 * fields come from descriptor values, which fall back to API model values or derived defaults when
 * the descriptor leaves them blank. The operation and trigger builders of one instance receive the
 * same TypeSchemaPool.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorPackage;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.InPaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.OutPaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.PaginationParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.ResponseValueExtraction;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InPaginationParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OutPaginationParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.util.AMFWrapper;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ConnectorModelBuilder {

    /**
     * Used when the API model declares no protocols. The static list is shared by every builder
     * instance, and buildProtocols returns this same list object.
     */
    private static final List<Protocol> DEFAULT_PROTOCOLS = new ArrayList<>();

    static {
        DEFAULT_PROTOCOLS.add(Protocol.HTTP);
        DEFAULT_PROTOCOLS.add(Protocol.HTTPS);
    }

    /**
     * One pool per ConnectorModelBuilder instance, passed to both the operation builder and the
     * trigger builder so they work against the same pool.
     */
    private final TypeSchemaPool typeSchemaPool = new TypeSchemaPool();
    private final ConnectorOperationBuilder connectorOperationBuilder =
        new ConnectorOperationBuilder(typeSchemaPool);
    private final ConnectorTriggerBuilder connectorTriggerBuilder =
        new ConnectorTriggerBuilder(typeSchemaPool);
    private final ConnectorValueResolverBuilder connectorValueResolverBuilder =
        new ConnectorValueResolverBuilder();


    /**
     * Operations are built once and used twice: ignored ones are filtered out of the model's
     * operation list, but the unfiltered list goes to buildTriggers. The base URI gets the same
     * protocol list that is stored in the model.
     */
    public ConnectorModel buildConnectorModel(APIModel apiModel,
                                              ConnectorDescriptor connectorDescriptor)
        throws ModelGenerationException {
        AMFWrapper.initialize();
        List<Protocol> protocols = buildProtocols(apiModel);
        List<ConnectorOperation> operations = connectorOperationBuilder
            .buildOperations(apiModel, connectorDescriptor);
        // Arguments are evaluated left to right, so any exception from the name, category, base
        // URI or pagination builders stops construction before the triggers are built.
        return new ConnectorModel(buildConnectorName(connectorDescriptor),
                connectorDescriptor.getConnectorDescription(),
                buildMavenGroup(connectorDescriptor),
                buildMavenArtifactId(connectorDescriptor),
                buildMavenVersion(connectorDescriptor),
                buildBasePackage(connectorDescriptor),
                buildConnectorCategory(connectorDescriptor),
                buildBaseUri(connectorDescriptor, apiModel, protocols),
                protocols,
                operations.stream()
                      .filter(x -> !x.isIgnored())
                      .collect(Collectors.toList()),
                buildPaginations(connectorDescriptor),
                buildExtensionXml(connectorDescriptor),
                buildSkipOutputTypeValidation(connectorDescriptor),
                buildQueryParamArrayFormat(connectorDescriptor),
                connectorTriggerBuilder.buildTriggers(connectorDescriptor, operations),
                connectorValueResolverBuilder.buildValueResolvers(connectorDescriptor));
    }

    /**
     * Builds the global query param format, by default QueryParamArrayFormat.MULTIMAP
     * @param connectorDescriptor parsed descriptor used as source of information
     * @return the global query param format
     */
    protected QueryParamArrayFormat buildQueryParamArrayFormat(ConnectorDescriptor connectorDescriptor) {
      // The descriptor value is upper-cased and matched against the enum constant names, so
      // "multimap" selects MULTIMAP. A non-blank value that names no constant makes valueOf throw
      // IllegalArgumentException.
      if (StringUtils.isNotBlank(connectorDescriptor.getQueryParamArrayFormat())) {
        return QueryParamArrayFormat.valueOf(connectorDescriptor.getQueryParamArrayFormat().toUpperCase());
      }
      return QueryParamArrayFormat.MULTIMAP;
    }

    /**
     * Strips one trailing "api" (case-insensitive, with no word boundary) and appends " Connector"
     * unless the name already ends with "connector". Examples: "Petstore API" becomes "Petstore
     * Connector", and "Slack Connector API" becomes "Slack Connector". getConnectorName must be
     * non-null.
     */
    private static String buildConnectorName(ConnectorDescriptor connectorDescriptor) {
        String connectorName = connectorDescriptor.getConnectorName().trim();
        if (connectorName.toLowerCase().endsWith("api")) {
            connectorName = connectorName.substring(0,connectorName.length() - "api".length()).trim();
        }
        if (connectorName.toLowerCase().endsWith("connector")) {
            return connectorName;
        }
        return connectorName + " Connector";
    }

    /**
     * Passes the descriptor's Boolean through unchanged, so null stays null.
     */
    private static Boolean buildSkipOutputTypeValidation(ConnectorDescriptor connectorDescriptor) {
        return connectorDescriptor.getSkipOutputTypeValidation();
    }

    /**
     * A non-blank explicit extension XML name wins. Otherwise the name is derived from the raw
     * descriptor connector name, not from the result of buildConnectorName.
     */
    private static String buildExtensionXml(ConnectorDescriptor connectorDescriptor) {
        if (StringUtils.isNotBlank(connectorDescriptor.getExtensionXml())) {
            return connectorDescriptor.getExtensionXml();
        }
        return XmlUtils.getXmlName(connectorDescriptor.getConnectorName());
    }

    /**
     * A non-blank explicit package is returned as written, without the character filtering that
     * ConnectorPackage applies to the derived default.
     */
    private static String buildBasePackage(ConnectorDescriptor connectorDescriptor) {
        if (StringUtils.isNotBlank(connectorDescriptor.getBaseJavaPackage())) {
            return connectorDescriptor.getBaseJavaPackage();
        }
        return ConnectorPackage.buildBasePackage(connectorDescriptor.getConnectorName());
    }

    /**
     * Returns the shared DEFAULT_PROTOCOLS list when the API lists no protocols; otherwise it
     * returns the API model's own list.
     */
    private static List<Protocol> buildProtocols(APIModel apiModel) {
        return apiModel.getProtocols().isEmpty() ? DEFAULT_PROTOCOLS : apiModel.getProtocols();
    }

    /**
     * Each GAV part goes through its own XmlUtils filter. getConnectorGav must be non-null for
     * these three builders.
     */
    private static String buildMavenGroup(ConnectorDescriptor connectorDescriptor) {
        return XmlUtils
            .removeMavenGroupUnwantedCharacters(connectorDescriptor.getConnectorGav().getGroupId());
    }

    private static String buildMavenArtifactId(ConnectorDescriptor connectorDescriptor) {
        return XmlUtils.removeMavenArtifactUnwantedCharacters(connectorDescriptor
                    .getConnectorGav().getArtifactId());
    }

    private static String buildMavenVersion(ConnectorDescriptor connectorDescriptor) {
        return XmlUtils
            .removeMavenVersionUnwantedCharacters(connectorDescriptor.getConnectorGav().getVersion());
    }

    /**
     * The category string is parsed by ConnectorCategory.fromString; how it treats null or unknown
     * values is decided there.
     */
    private static ConnectorCategory  buildConnectorCategory(ConnectorDescriptor connectorDescriptor) {
        return ConnectorCategory.fromString(connectorDescriptor.getConnectorCategory());
    }

    /**
     * With no descriptor base URI, the API model's base URI is returned unchanged, and the
     * supported protocols are not applied. Otherwise the descriptor value and type are combined
     * with the API's version and the given protocols, so apiModel.getBaseUri() must be non-null on
     * this path.
     */
    private static BaseUri buildBaseUri(ConnectorDescriptor connectorDescriptor,
                                        APIModel apiModel, List<Protocol> supportedProtocols) {
        if (connectorDescriptor.getBaseUri() == null) {
            return apiModel.getBaseUri();
        }

        BaseUri generatedUri = new BaseUri(
                connectorDescriptor.getBaseUri().getValue(),
                BaseUri.Type.valueOfName(connectorDescriptor.getBaseUri().getType()),
                apiModel.getBaseUri().getApiVersion(),
                supportedProtocols);
        // Each descriptor mapping is registered, in declaration order, as an additional named base
        // URI with its default flag.
        connectorDescriptor.getBaseUri().getMapping().forEach(x -> generatedUri.addMultipleBaseUri(
        x.getName(), x.getValue(), x.isDefault()));

        return generatedUri;
    }

    /**
     * Converts every pagination declaration, then indexes the results by name so operations can
     * refer to a pagination by its name.
     */
    private static Map<String, Pagination> buildPaginations(ConnectorDescriptor connectorDescriptor) {
        List<Pagination> paginations = new ArrayList<>(connectorDescriptor.getPaginations().size());
        for (PaginationDeclarationDescriptor paginationDescriptor : connectorDescriptor
            .getPaginations()) {
            paginations.add(new Pagination(paginationDescriptor.getName(),
                paginationDescriptor.getType(),
                getPagingDescriptorParameters(paginationDescriptor.getParameters())));
        }
        // HashMap.put replaces an earlier entry with the same key, so when two declarations share
        // a name the later one is kept. The returned previous value is not used.
        Map<String, Pagination> paginationMap = new HashMap<>();
        paginations.forEach(paging -> {
            Pagination pagination = paginationMap.put(paging.getName(), paging);
        });
        return paginationMap;
    }

    /**
     * Keeps the descriptor order of the parameters, one model parameter per descriptor.
     */
    private static List<PaginationParameter> getPagingDescriptorParameters(
        List<PaginationParameterDescriptor> pagingParameters) {
        List<PaginationParameter> parameters = new ArrayList<>(pagingParameters.size());
        for (PaginationParameterDescriptor parameterDescriptor : pagingParameters) {
            parameters.add(getPaginationParameter(parameterDescriptor));
        }
        return parameters;
    }

    /**
     * An In descriptor becomes an InPaginationParameter whose value is extracted from the response
     * using the descriptor's language and expression. Every other descriptor is cast to
     * OutPaginationParameterDescriptor and becomes an OutPaginationParameter carrying the
     * descriptor's fixed value; a descriptor of any other subtype fails that cast with
     * ClassCastException.
     */
    private static PaginationParameter getPaginationParameter(
            PaginationParameterDescriptor parameterDescriptor) {
        if (parameterDescriptor instanceof InPaginationParameterDescriptor ) {
            ResponseValueExtraction valueExtraction = new ResponseValueExtraction(
                    ((InPaginationParameterDescriptor) parameterDescriptor).getValueExtraction().getLanguage(),
                    ((InPaginationParameterDescriptor) parameterDescriptor).getValueExtraction().getExpression());
            return new InPaginationParameter(parameterDescriptor.getName(), valueExtraction);
        } else {
            return new OutPaginationParameter(parameterDescriptor.getName(),
                    ((OutPaginationParameterDescriptor) parameterDescriptor).getValue());
        }
    }
}
