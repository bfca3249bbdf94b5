/*
 * Stand-in for the DataWeave runtime: a compiled script of the forms the shared evaluator reads
 * (com.garletia.connectivity.standin.el.Expression, the one the extension host's expression language uses).
 * Compiling reads the script and checks that it names only its inputs; writing evaluates it over the bindings and
 * gives the value as Java data (application/java) or as JSON text (application/json).
 */
package org.mule.weave.v2.standin;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.garletia.connectivity.standin.el.Expression;

import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.ScriptingBindings;

import scala.collection.immutable.Map;

public class EvaluatedScript implements DataWeaveScript {

  private static final String APPLICATION_JAVA = "application/java";

  private final Expression expression;

  public EvaluatedScript(String script, String[] inputs) {
    try {
      expression = Expression.parse(script);
    } catch (ExpressionExecutionException e) {
      throw new CompilationException(e.getMessage());
    }
    Set<String> unknown = new LinkedHashSet<>(expression.names());
    unknown.removeAll(Arrays.asList(inputs));
    if (!unknown.isEmpty()) {
      throw new CompilationException("Unable to resolve the reference of " + String.join(", ", unknown) + " in: " + script
          + " (the inputs are " + Arrays.toString(inputs) + ")");
    }
  }

  @Override
  public DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager, String outputMimeType,
                               Map<String, Object> writerProperties) {
    // The writer properties are dropped in this stub, while DataWeave hands them to the output
    // writer.
    return write(bindings, serviceManager, outputMimeType);
  }

  @Override
  public DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager, String outputMimeType) {
    Object value = expression.evaluate(name -> bindings.get(name) == null ? null : bindings.get(name).value());
    String mimeType = outputMimeType != null ? outputMimeType : expression.outputMimeType().orElse(APPLICATION_JAVA);
    // Only Java and JSON output are written; any other mime type throws, unlike DataWeave, which
    // also writes formats such as XML and CSV.
    if (!mimeType.equals(APPLICATION_JAVA) && !mimeType.equals("application/json")) {
      throw new NoDataWeaveEngineException("writing " + mimeType);
    }
    Object content = mimeType.equals(APPLICATION_JAVA) ? value : Expression.json(value);
    return new DataWeaveResult() {

      @Override
      public Object getContent() {
        return content;
      }

      @Override
      public String getContentAsString() {
        return content instanceof String ? (String) content : Expression.json(content);
      }

      @Override
      public String getMimeType() {
        return mimeType;
      }
    };
  }

  @Override
  public DataWeaveResult write(ScriptingBindings bindings, ServiceManager serviceManager) {
    return write(bindings, serviceManager, null);
  }

  @Override
  public DataWeaveResult write(ScriptingBindings bindings) {
    return write(bindings, null, null);
  }
}
