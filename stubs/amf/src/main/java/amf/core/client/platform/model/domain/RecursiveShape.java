/*
 * Stand-in for the API-spec parser's model: a shape that refers back to an enclosing shape (its
 * fixpoint, by id).
 */
package amf.core.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.SHAPES;

import amf.core.client.platform.model.StrField;

public class RecursiveShape extends Shape {

  public RecursiveShape(String... typeIris) {
    super(typeIris);
  }

  public StrField fixpoint() {
    return str(SHAPES + "fixPoint");
  }
}
