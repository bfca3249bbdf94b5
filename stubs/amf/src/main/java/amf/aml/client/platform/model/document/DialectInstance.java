/*
 * Stand-in for the API-spec parser's dialect instance document.
 */
package amf.aml.client.platform.model.document;

import amf.aml.client.platform.model.domain.DialectDomainElement;
import amf.core.client.platform.model.document.Document;

public class DialectInstance extends Document {

  public DialectInstance(String location, DialectDomainElement encodes) {
    super(location, encodes);
  }

  @Override
  public DialectDomainElement encodes() {
    return (DialectDomainElement) super.encodes();
  }
}
