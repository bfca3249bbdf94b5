/*
 * Stand-in for the API-spec parser's vocabulary IRIs of its API and shape models.
 */
package amf.core.client.platform.model;

/** Property and class IRIs used by the API model classes of this stand-in. */
public final class Vocab {

  public static final String CORE = "http://a.ml/vocabularies/core#";
  public static final String API = "http://a.ml/vocabularies/apiContract#";
  public static final String SHAPES = "http://a.ml/vocabularies/shapes#";
  public static final String SECURITY = "http://a.ml/vocabularies/security#";
  public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

  private Vocab() {}
}
