/*
 * Stand-in for the API-spec parser's client: parses an OAS document into a Document that
 * encodes a WebApi.
 */
package amf.apicontract.client.platform;

import amf.aml.client.platform.model.document.Dialect;
import amf.apicontract.internal.OasReader;
import amf.core.client.platform.AMFResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class AMFBaseUnitClient {

  private final List<Dialect> dialects;

  AMFBaseUnitClient(List<Dialect> dialects) {
    this.dialects = dialects;
  }

  public CompletableFuture<AMFResult> parse(String url) {
    return CompletableFuture.supplyAsync(() -> new OasReader(url, dialects).read());
  }
}
