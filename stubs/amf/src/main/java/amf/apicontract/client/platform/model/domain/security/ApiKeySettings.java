/*
 * Stand-in for the API-spec parser's API key settings.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import static amf.core.client.platform.model.Vocab.*;


public class ApiKeySettings extends Settings {

  public ApiKeySettings(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField in() {
    return str(SECURITY + "in");
  }
}
