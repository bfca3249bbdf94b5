/*
 * Turns an API spec into a starter connector descriptor and can also write it out as YAML.
 * scaffoldDescriptor chains two public steps: scaffoldDescriptorModel parses the spec with
 * AMFAPIModelFactory into an APIModel and maps it to a ConnectorDescriptor, then writeToYaml
 * serialises that descriptor with DescriptorWriter and saves it. DescriptorMode drives the
 * mapping, and its flags decide field by field whether a value is derived from the model or left
 * null or empty. Endpoints are grouped by operation path, and each operation carries its method,
 * media types, bodyless flags and header, query and URI parameters. Every member is static and
 * keeps no state, so calls share no data.
 */
package com.garletia.connectivity.rest.sdk.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorPackage;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.NamingUtil;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.APIUrlDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MavenGavDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.RequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.writer.DescriptorWriter;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIType;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class DescriptorScaffolder {


    private static final String DEFAULT_MVN_GROUP_ID = "com.garletia.connectors";
    private static final String DEFAULT_MVN_VERSION = "1.0.0-SNAPSHOT";
    /**
     * Fixed file name, so writeToYaml always targets outputDir/descriptor.yaml and replaces any
     * file already there.
     */
    private static final String DESCRIPTOR_FILE_NAME = "descriptor.yaml";

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private DescriptorScaffolder() {
    }

    /**
     * Scaffolds a descriptor.yaml file from the provided API spec.
     * 
     * It creates a descriptor with the minimal info required to generate a Mule 4
     * native REST connector.
     * 
     * @param spec           the API spec
     * @param format         the type of spec
     * @param outputDir      the path (relative or absolute) to the folder where the
     *                       descriptor will be generated. Name of the file is
     *                       descriptor.yaml.
     * @param descriptorMode choose which fields the descriptor will scaffold.
     * @param skipValidation Skips API spec validation during parsing.
     * @throws ModelGenerationException In case that something goes wrong during the
     *                                  parsing of the API spec
     * @throws IOException              in case the output directory cannot be
     *                                  written
     */
    public static void scaffoldDescriptor(File spec, SpecFormat format, Path outputDir, DescriptorMode descriptorMode,
                                          boolean skipValidation)
            throws ModelGenerationException, IOException {
        // Parsing and mapping finish before any file is touched, so a ModelGenerationException
        // leaves the output directory unchanged.
        ConnectorDescriptor connectorDescriptor = scaffoldDescriptorModel(spec, format, descriptorMode, skipValidation);
        writeToYaml(connectorDescriptor, outputDir);
    }

    /**
     * Scaffolds a {@link ConnectorDescriptor} POJO from the provided API spec
     * 
     * It creates a descriptor with the minimal info required to generate a Mule 4
     * native REST connector.
     * 
     * @param spec           the API spec file
     * @param format         the type of spec
     * @param descriptorMode choose which fields the descriptor will scaffold.
     * @param skipValidation Skips API spec validation during parsing.
     * @return a {@link ConnectorDescriptor} with the minimal info required
     * @throws ModelGenerationException In case that something goes wrong during the
     *                                  parsing of the API spec
     */
    public static ConnectorDescriptor scaffoldDescriptorModel(File spec, SpecFormat format,
                                                              DescriptorMode descriptorMode, boolean skipValidation) throws ModelGenerationException {
        // The parser reads the format from the spec's content.
        APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(spec.toPath(), skipValidation);
        // The spec path is passed on unchanged, so the apiSpec field records it exactly as the
        // caller gave it.
        return generateConnectorDescriptor(spec.toPath(), apiModel, descriptorMode);
    }

    public static void writeToYaml(ConnectorDescriptor connectorDescriptor, Path outputDir) throws IOException {
        String yaml = DescriptorWriter.generate(connectorDescriptor);
        // commons-io creates any missing parent directories of the target file and overwrites the
        // file rather than appending to it.
        FileUtils.writeStringToFile(outputDir.resolve(DESCRIPTOR_FILE_NAME).toFile(), yaml,
                StandardCharsets.UTF_8);
    }

    private static ConnectorDescriptor generateConnectorDescriptor(Path specPath, APIModel apiModel,
                                                                   DescriptorMode descriptorMode) {
        // Each DescriptorMode flag gates one field. When a flag is off, scalar fields become null
        // and list fields become empty lists, so no list field is ever null. The category is
        // always SELECT, and triggers, operation adapters and interceptors are always empty.
        // Security and paginations come out empty whether their flags are on or off, because both
        // generators return empty lists. The name, package and extension XML each call
        // generateApiName again and get the same string each time.
        return ConnectorDescriptor.builder().apiSpec(descriptorMode.isGenerateApiSpec() ? generateAPISpec(specPath) : null)
                .connectorName(descriptorMode.isGenerateApiName() ? generateApiName(apiModel) : null)
                .connectorDescription(descriptorMode.isGenerateDescription() ? apiModel.getDescription() : null)
                .connectorGav(descriptorMode.isGenerateConnectorGav() ? generateConnectorGav(apiModel) : null)
                .baseUri(descriptorMode.isGenerateBaseUri() ? generateBaseUri(apiModel) : null)
                .endpoints(descriptorMode.isGenerateEndpoints() ? generateEndpoints(apiModel) : Collections.emptyList())
                .paginations(descriptorMode.isGeneratePaginations() ? generatePaginations() : Collections.emptyList())
                .security(descriptorMode.isGenerateSecurity() ? generateSecurity() : Collections.emptyList())
                .connectorCategory(ConnectorCategory.SELECT.toString())
                .baseJavaPackage(descriptorMode.isGenerateDefaultPackage() ? generateDefaultPackage(apiModel) : null)
                .extensionXml(descriptorMode.isGenerateExtensionXml() ? XmlUtils.getXmlName(generateApiName(apiModel)) : null)
                .triggers(Collections.emptyList()).operationAdapterDescriptors(Collections.emptyList())
                .interceptors(Collections.emptyList()).build();

    }

    private static String generateDefaultPackage(APIModel apiModel) {
        // Built from the cleaned name that generateApiName also supplies for connectorName, not
        // from the raw API name.
        return ConnectorPackage.buildBasePackage(generateApiName(apiModel));
    }

    private static String generateApiName(APIModel apiModel) {
        // Strips a standalone word "api" in any letter case, together with the whitespace beside
        // it, whether it sits in the middle, at the start or at the end. For example, "Pet Store
        // API" and "API Pet Store" both become "Pet Store". "My API Store" becomes "MyStore"
        // because both spaces go with the word. Whitespace is required beside the word, so "Rapid"
        // is left alone, and a name that is only "API" stays as it is.
        String notApiName = apiModel.getApiName().replaceAll("[\\s]+(?i)api[\\s]+", "")
                .replaceAll("^(?i)api[\\s]+", "").replaceAll("[\\s]+(?i)api$", "");
        return NamingUtil.makeNameFriendly(notApiName);
    }

    private static List<SecuritySchemeBaseDescriptor> generateSecurity() {
        return Collections.emptyList();
    }

    private static List<EndPointDescriptor> generateEndpoints(APIModel apiModel) {
        // distinct keeps first-seen order, so endpoints follow the order in which the model lists
        // operations, and each path yields exactly one endpoint. For example, GET /pets, POST
        // /pets and GET /pets/{id} give two endpoints: /pets and /pets/{id}.
        return apiModel.getOperationsModel().stream().map(APIOperationModel::getPath).distinct()
                .map(x -> generateEndpoint(x, apiModel)).collect(Collectors.toList());
    }

    private static EndPointDescriptor generateEndpoint(String path, APIModel apiModel) {
        // Only the path and its operations come from the model; the remaining constructor
        // arguments are fixed to false and null.
        return new EndPointDescriptor(path, generateOperations(path, apiModel), false, null, null);
    }

    /**
     * Scans the full operation list once per endpoint, so building all endpoints costs paths times
     * operations comparisons.
     */
    private static List<OperationDescriptor> generateOperations(String path, APIModel apiModel) {
        // Paths are matched exactly when gathering this endpoint's operations.
        return apiModel.getOperationsModel().stream().filter(x -> x.getPath().equals(path))
                .map(DescriptorScaffolder::generateOperation).collect(Collectors.toList());
    }

    private static OperationDescriptor generateOperation(APIOperationModel operationModel) {
        // The HTTP method is lowercased, so "POST" becomes "post". isBodylessResponse is evaluated
        // twice, and its true-or-null result feeds both skipOutputTypeValidation and
        // voidOperation, so the two always hold the same value.
        return OperationDescriptor.builder().method(operationModel.getHttpMethod().toLowerCase())
                .displayName(generateOperationDisplayName(operationModel)).description(operationModel.getDescription())
                .inputMediaType(generateDefaultInputMediaType(operationModel)).outputMediaType(generateDefaultOutputMediaType(operationModel))
                .expects(generateRequest(operationModel)).ignored(false).skipOutputTypeValidation(isBodylessResponse(operationModel))
                .voidOperation(isBodylessResponse(operationModel)).build();
    }

    private static String generateOperationDisplayName(APIOperationModel operationModel) {
        return NamingUtil.isFriendlyName(operationModel.getName()) ? operationModel.getName()
                : NamingUtil.makeNameFriendly(operationModel.getName());
    }

    /**
     * Yields only true or null, never false. True for GET, POST, PATCH or OPTIONS when there are
     * no outputs or every output has no type or an empty type.
     */
    private static Boolean isBodylessResponse(APIOperationModel operationModel) {
        // Any method other than these four never counts, so DELETE or PUT always yields null
        // whatever its outputs.
        boolean methodRequiresBody = operationModel.getHttpMethod().equalsIgnoreCase(HTTPMethod.GET.name())
                || operationModel.getHttpMethod().equalsIgnoreCase(HTTPMethod.POST.name())
                || operationModel.getHttpMethod().equalsIgnoreCase(HTTPMethod.PATCH.name())
                || operationModel.getHttpMethod().equalsIgnoreCase(HTTPMethod.OPTIONS.name());

        if (methodRequiresBody && operationModel.getOutputMetadataModel().isEmpty()) {
            return true;
        }

        // Example: a GET whose only output has APIType.EMPTY yields true, but if any one output
        // has another type, the result is null.
        boolean emptyBody = operationModel.getOutputMetadataModel().stream()
                .allMatch(x -> x.getApiType() == null
                        || x.getApiType() == APIType.EMPTY);

        if (methodRequiresBody && emptyBody) {
            return true;
        }

        // Returning null rather than false passes null to both builder setters.
        return null;
    }


    private static String generateDefaultInputMediaType(APIOperationModel operationModel) {
        // Only the first input metadata entry is consulted. An empty list or a null media type
        // there yields null, and later entries are ignored even if they carry a media type.
        if (!operationModel.getInputMetadataModel().isEmpty()
                && operationModel.getInputMetadataModel().get(0).getMediaType() != null) {
            return operationModel.getInputMetadataModel().get(0).getMediaType().toString();
        }
        return null;
    }

    private static String generateDefaultOutputMediaType(APIOperationModel operationModel) {
        // Outputs follow the same rule: only the first entry counts, and the result is null when
        // the list is empty or that entry's media type is null.
        if (!operationModel.getOutputMetadataModel().isEmpty()
                && operationModel.getOutputMetadataModel().get(0).getMediaType() != null) {
            return operationModel.getOutputMetadataModel().get(0).getMediaType().toString();
        }
        return null;
    }

    private static RequestDescriptor generateRequest(APIOperationModel operationModel) {
        // Parameters go in as headers, then query, then URI, each kept in the model's order; the
        // remaining arguments are a fresh empty list and two nulls.
        return new RequestDescriptor(generateParameters(operationModel.getHeadersModel()),
                generateParameters(operationModel.getQueryParamsModel()),
                generateParameters(operationModel.getUriParamsModel()), new LinkedList<>(), null, null);
    }

    private static List<ParameterDescriptor> generateParameters(List<APIParameterModel> parametersModel) {
        return parametersModel.stream().map(DescriptorScaffolder::generateParameter).collect(Collectors.toList());
    }

    private static ParameterDescriptor generateParameter(APIParameterModel parameterModel) {
        // Only the display name, external name and description come from the model; every other
        // argument is fixed to null or false.
        return new ParameterDescriptor(null, generateParameterDisplayName(parameterModel),
                parameterModel.getExternalName(), parameterModel.getDescription(), false, null, null, null, null, null, false, null, null);
    }

    private static String generateParameterDisplayName(APIParameterModel parameterModel) {
        return NamingUtil.isFriendlyName(parameterModel.getDisplayName()) ? parameterModel.getDisplayName()
                : NamingUtil.makeNameFriendly(parameterModel.getDisplayName());
    }

    private static List<PaginationDeclarationDescriptor> generatePaginations() {
        return Collections.emptyList();
    }

    private static BaseUriDescriptor generateBaseUri(APIModel apiModel) {
        // The type string is the enum name lowercased, so "PARAMETER" becomes "parameter"; the
        // model's base URI is kept as it is, with an empty list beside it.
        return new BaseUriDescriptor(apiModel.getBaseUri(), BaseUri.Type.PARAMETER.name().toLowerCase(),
                Collections.emptyList(), null);
    }

    private static MavenGavDescriptor generateConnectorGav(APIModel apiModel) {
        // The artifact id comes from the raw API name through XmlUtils.getXmlName, not from the
        // cleaned connector name, so a word such as "API" is still in its input.
        return new MavenGavDescriptor(DEFAULT_MVN_GROUP_ID, XmlUtils.getXmlName(apiModel.getApiName()),
                DEFAULT_MVN_VERSION, null);
    }

    private static APIUrlDescriptor generateAPISpec(Path specPath) {
        // The path is stored as given and not made absolute, so a relative spec path stays
        // relative in the descriptor.
        return new APIUrlDescriptor(specPath.toString(), null);
    }
}
