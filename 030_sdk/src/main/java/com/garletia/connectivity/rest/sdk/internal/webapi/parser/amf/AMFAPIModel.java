/*
 * Parses a REST API spec with AMF and exposes it as an APIModel: the constructor picks a parser
 * for the format, parses, optionally validates and then resolves the document, and reads name,
 * description, protocols, base URI and operations from the resulting WebApi. Failures while
 * parsing, validating or resolving surface as InvalidSourceException, and each endpoint operation
 * becomes an AMFOperationModel. Files starting with the RAML 0.8 header are refused before AMF
 * parses anything.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.ProfileNames;
import amf.client.AMF;
import amf.client.environment.DefaultEnvironment;
import amf.client.environment.Environment;
import amf.client.model.document.BaseUnit;
import amf.client.model.document.Document;
import amf.client.model.domain.EndPoint;
import amf.client.model.domain.Operation;
import amf.client.model.domain.Server;
import amf.client.model.domain.WebApi;
import amf.client.parse.Oas20Parser;
import amf.client.parse.Oas20YamlParser;
import amf.client.parse.Oas30Parser;
import amf.client.parse.Oas30YamlParser;
import amf.client.parse.Parser;
import amf.client.parse.Raml10Parser;
import amf.client.resolve.Oas20Resolver;
import amf.client.resolve.Oas30Resolver;
import amf.client.resolve.Raml10Resolver;
import amf.client.validate.ValidationReport;

import com.garletia.connectivity.rest.sdk.api.SpecFormat;
import com.garletia.connectivity.rest.sdk.exception.InvalidSourceException;
import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.util.AMFWrapper;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.resourceloader.AMFExchangeDependencyResourceLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

public class AMFAPIModel extends APIModel {

  private final SpecFormat specFormat;
  private final WebApi webApi;

  public AMFAPIModel(File apiSpec, String rootDir, SpecFormat specFormat, boolean skipValidations)
      throws ModelGenerationException {
    // Runs before any parser is built; the fields below are filled in order, and buildBaseUri
    // takes the protocols computed just before it, so protocols must stay ahead of baseUri.
    AMFWrapper.initialize();
    this.specFormat = specFormat;
    webApi = getWebApi(getParser(specFormat, rootDir), apiSpec.toPath(), skipValidations);
    apiName = buildApiName();
    description = buildDescription();
    protocols = buildProtocols();
    baseUri = buildBaseUri(protocols);
    operationsModel = buildOperationsModel();
  }

  private String buildApiName() {
    return webApi.name().value();
  }

  private String buildDescription() {
    // An absent description yields an empty string instead of null.
    return webApi.description().nonEmpty() ? webApi.description().value() : "";
  }

  private BaseUri buildBaseUri(List<Protocol> supportedProtocols) {
    String apiVersion = webApi.version() != null ? webApi.version().value() : null;
    String baseUri = null;
    // Only the first server with a non-empty URL counts, so servers with URLs "" and
    // "api/{version}" give the second; with no such server the base URI text is null, and a
    // missing version also passes null.
    Server server = webApi.servers().stream().filter(x -> x.url().nonEmpty()).findFirst()
        .orElse(null);
    if (server != null) {
      baseUri = server.url().value();
    }
    return new BaseUri(baseUri, apiVersion, supportedProtocols);
  }

  private List<Protocol> buildProtocols() {
    // One Protocol per declared scheme, in declaration order; no schemes gives an empty list.
    return webApi.schemes().stream().map(x -> Protocol.getFromString(x.value()))
        .collect(Collectors.toList());
  }


  /**
   * Models every operation of every endpoint in endpoint order, so endpoints with 3 and 1
   * operations give 4 models; a ModelGenerationException from any one operation aborts the whole
   * model.
   */
  private List<APIOperationModel> buildOperationsModel() throws ModelGenerationException {
    List<APIOperationModel> operationsModel = new ArrayList<>();
    for (EndPoint endPoint : webApi.endPoints()) {
      for (Operation operation : endPoint.operations()) {
        operationsModel.add(new AMFOperationModel(endPoint, operation));
      }
    }
    return operationsModel;
  }

  private Parser getParser(SpecFormat format, String rootDir) {
    // Every parser shares an environment whose added resource loader is rooted at rootDir.
    Environment env = DefaultEnvironment
        .apply()
        .add(new AMFExchangeDependencyResourceLoader(rootDir));

    if (format.equals(SpecFormat.RAML)) {
      return new Raml10Parser(env);
    } else if (format.equals(SpecFormat.JSON_OAS)) {
      return new Oas20Parser(env);
    } else if (format.equals(SpecFormat.YAML_OAS)) {
      return new Oas20YamlParser(env);
    } else if (format.equals(SpecFormat.JSON_OAS3)) {
      return new Oas30Parser(env);
    } else {
      // Any format not matched above falls to the OAS 3.0 YAML parser.
      return new Oas30YamlParser(env);
    }
  }

  private WebApi getWebApi(Parser parser, Path path, boolean skipValidations)
      throws InvalidSourceException {

    // The whole file is read and checked for the RAML 0.8 header whatever the format, before
    // parsing begins.
    if (isRaml08(path.toAbsolutePath())) {
      throw new InvalidSourceException("RAML 0.8 is not supported.");
    }

    Document ramlDocument;
    try {
      // AMF is given a file URL built from the absolute path.
      ramlDocument = parseFile(parser, "file://" + path.toAbsolutePath().toString());
      // skipValidations only skips the conformance check; resolution below still runs.
      if (!skipValidations) {
        validate(ramlDocument, specFormat);
      }
      ramlDocument = resolve(ramlDocument, specFormat);

    } catch (Exception e) {
      // Every exception from parsing, validation or resolution, including a non-conforming report
      // and the RuntimeException from handleFuture, is rewrapped with the AMF error prefix.
      throw new InvalidSourceException("Invalid Spec: Error in AMF: " + e.getMessage() + ".", e);
    }

    // The WebApi is read from the resolved document, not the parsed one.
    return getWebApi(ramlDocument);
  }


  private Document resolve(Document ramlDocument, SpecFormat specFormat) {
    // Resolver choice mirrors validate: RAML 1.0, OAS 2.0 for either OAS 2 format, OAS 3.0 for
    // everything else.
    if (specFormat.equals(SpecFormat.RAML)) {
      return (Document) new Raml10Resolver().resolve(ramlDocument);
    } else if (specFormat.equals(SpecFormat.JSON_OAS) || specFormat.equals(SpecFormat.YAML_OAS)) {
      return (Document) new Oas20Resolver().resolve(ramlDocument);
    } else {
      return (Document) new Oas30Resolver().resolve(ramlDocument);
    }
  }

  private void validate(Document ramlDocument, SpecFormat specFormat)
      throws ExecutionException, InterruptedException,
      InvalidSourceException {
    ValidationReport report;
    // Each branch blocks on the asynchronous validation; a report that does not conform becomes an
    // InvalidSourceException carrying the full report text.
    if (specFormat.equals(SpecFormat.RAML)) {
      report = (ValidationReport) AMF
          .validate(ramlDocument, ProfileNames.RAML(), ProfileNames.AMF().messageStyle()).get();
    } else if (specFormat.equals(SpecFormat.JSON_OAS) || specFormat.equals(SpecFormat.YAML_OAS)) {
      report = (ValidationReport) AMF
          .validate(ramlDocument, ProfileNames.OAS(), ProfileNames.AMF().messageStyle()).get();
    } else {
      report = (ValidationReport) AMF
          .validate(ramlDocument, ProfileNames.OAS30(), ProfileNames.AMF().messageStyle()).get();
    }
    if (!report.conforms()) {
      throw new InvalidSourceException(report.toString());
    }

  }

  private WebApi getWebApi(Document document) {
    return (WebApi) document.encodes();
  }

  private Document parseFile(Parser parser, String url) {
    return handleFuture(parser.parseFileAsync(url));
  }

  private Document handleFuture(CompletableFuture<BaseUnit> f) {
    try {
      // Blocks until the asynchronous parse finishes; the result is cast to Document, so a parse
      // yielding another BaseUnit type fails here.
      return (Document) f.get();
    } catch (ExecutionException e) {
      throw new RuntimeException("An error occurred while parsing the api. Message: " + e.getMessage(),
          e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag before converting the interruption into an unchecked
      // exception.
      Thread.currentThread().interrupt();
      throw new RuntimeException("An error occurred while parsing the api. Message: " + e.getMessage(),
          e);
    }
  }

  private boolean isRaml08(Path specPath) throws InvalidSourceException {
    String content;
    try {
      content = new String(Files.readAllBytes(specPath), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new InvalidSourceException("Could not load raml file content", e);
    }
    // Matches only when the header is the very first text, so a leading byte-order mark or blank
    // line does not match.
    return content.startsWith("#%RAML 0.8");
  }

}
