/*
 * Reads an API spec file and builds an AMFAPIModel from it. build reads the file as UTF-8, rejects
 * RAML by its header, registers each dialect resource with the AMF configuration, parses the spec
 * through AMF and checks the result before wrapping the encoded WebApi.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.apicontract.client.platform.APIConfiguration;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.model.document.Document;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.InvalidSourceException;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Parses an API spec (OAS 2 or 3, JSON or YAML) into an AMFAPIModel, reading the vendor extensions
 * that the given dialects (class path resources) declare.
 */
public class AMFAPIModelFactory {

  private final List<String> dialects;

  public AMFAPIModelFactory(List<String> dialects) {
    this.dialects = dialects;
  }

  public AMFAPIModel build(Path apiSpec, boolean skipValidations) throws ModelGenerationException {
    String content;
    try {
      content = new String(Files.readAllBytes(apiSpec), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new InvalidSourceException("Could not read the API spec " + apiSpec, e);
    }
    if (content.startsWith("#%RAML")) {
      throw new InvalidSourceException("RAML specs are not read; give an OAS 2 or OAS 3 spec.");
    }
    APIConfiguration configuration = APIConfiguration.API();
    for (String dialect : dialects) {
      // Resolved with Class.getResource, so a path without a leading slash is taken relative to
      // this class's package. A missing dialect stops the build before any parsing.
      URL url = AMFAPIModelFactory.class.getResource(dialect);
      if (url == null) {
        throw new ModelGenerationException("Dialect not found: " + dialect);
      }
      configuration = configuration.withDialect(url.toString());
    }
    AMFResult result;
    try {
      // Parsing is asynchronous and get blocks until it ends. The spec is passed as an absolute
      // file URI.
      result = configuration.baseUnitClient().parse(apiSpec.toAbsolutePath().toUri().toString()).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException clears.
      Thread.currentThread().interrupt();
      throw new ModelGenerationException("Interrupted while parsing " + apiSpec, e);
    } catch (ExecutionException e) {
      throw new InvalidSourceException("Invalid Spec: " + e.getMessage(), e);
    }
    // A missing base unit always fails, even with skipValidations. Validation results fail the
    // build only when validations are not skipped.
    if (result.baseUnit() == null || (!skipValidations && !result.conforms())) {
      throw new InvalidSourceException("Invalid Spec: " + result.results());
    }
    // Assumes the base unit is a Document that encodes a WebApi; any other shape fails with a
    // ClassCastException.
    return new AMFAPIModel((WebApi) ((Document) result.baseUnit()).encodes());
  }
}
