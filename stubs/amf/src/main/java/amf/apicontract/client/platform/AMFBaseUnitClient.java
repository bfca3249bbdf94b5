/*
 * Stand-in for the API-spec parser's client: parses an OAS document into a Document that
 * encodes a WebApi.
 */
package amf.apicontract.client.platform;

import amf.aml.client.platform.model.document.Dialect;
import amf.apicontract.internal.OasReader;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.model.document.BaseUnit;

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

  /**
   * Parses a document given as text. Text that is no OAS document gives a plain unit (not a
   * Document) with the parser's findings.
   */
  public CompletableFuture<AMFResult> parseContent(String content) {
    return CompletableFuture.supplyAsync(() -> {
      AMFResult result = new OasReader("memory://content", content, dialects).read();
      return result.baseUnit() != null ? result : new AMFResult(new BaseUnit("memory://content"), result.results());
    });
  }

  /** Runs a transformation pipeline; the stand-in's models are already resolved, so it keeps the unit. */
  public AMFResult transform(BaseUnit unit, String pipelineId) {
    return new AMFResult(unit, List.of());
  }
}
