/*
 * Stand-in for the API-spec parser's AML client: reads dialects, vocabularies and dialect
 * instances (YAML, through snakeyaml).
 */
package amf.aml.client.platform;

import amf.aml.internal.AmlReader;

import java.util.concurrent.CompletableFuture;

public class AMLBaseUnitClient {

  private final AMLConfiguration configuration;

  AMLBaseUnitClient(AMLConfiguration configuration) {
    this.configuration = configuration;
  }

  public CompletableFuture<AMLDialectResult> parseDialect(String url) {
    return CompletableFuture.supplyAsync(() -> AmlReader.readDialect(configuration.resolve(url)));
  }

  /**
   * Unlike the library's client, this read and parseDialectInstance skip the configuration's
   * resource loaders.
   */
  public CompletableFuture<AMLVocabularyResult> parseVocabulary(String url) {
    return CompletableFuture.supplyAsync(() -> AmlReader.readVocabulary(url));
  }

  public CompletableFuture<AMLDialectInstanceResult> parseDialectInstance(String url) {
    return CompletableFuture.supplyAsync(() -> AmlReader.readInstance(url, configuration.dialects()));
  }
}
