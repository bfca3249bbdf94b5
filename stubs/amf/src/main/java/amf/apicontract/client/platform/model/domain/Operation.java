/*
 * Stand-in for the API-spec parser's API operation.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import static amf.core.client.platform.model.Vocab.*;


public class Operation extends DomainElement {

  public Operation(String... typeIris) {
    super(typeIris);
  }

  public StrField method() {
    return str(API + "method");
  }

  public StrField operationId() {
    return str(API + "operationId");
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField summary() {
    return str(CORE + "summary");
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public Request request() {
    return object(API + "expects", Request.class);
  }

  public List<Response> responses() {
    return objects(API + "returns", Response.class);
  }

  /** The requests the operation accepts (at most one for OAS). */
  public List<Request> requests() {
    return objects(API + "expects", Request.class);
  }

  public List<SecurityRequirement> security() {
    return objects(SECURITY + "security", SecurityRequirement.class);
  }
}
