/*
 * Stand-in for the DataWeave expression-language plugin: the provider of the type inference service. The service
 * reads an expression with the shared evaluator's reader (com.garletia.connectivity.standin.el.Expression) and types
 * a selector chain over the bindings' metadata types (payload.items: the type of the items field; a selection on an
 * array: an array of the selected type), literals by their value and comparisons as booleans; any other form is Any.
 * Intersecting and substituting types need the DataWeave engine.
 */
package org.mule.weave.v2.el.metadata;

import java.util.List;
import java.util.Map;

import com.garletia.connectivity.standin.el.Expression;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class WeaveMetadataServiceProvider {

  private static final BaseTypeBuilder JAVA = BaseTypeBuilder.create(MetadataFormat.JAVA);

  /** The definition of the service this provider offers. */
  public static class ServiceDefinition {

    public Object getService() {
      return new ExpressionLanguageMetadataService() {

        @Override
        public MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback) {
          try {
            return type(Expression.parse(expression).body(), typeBindings);
          } catch (ExpressionExecutionException e) {
            callback.error(e.getMessage(), null);
            return JAVA.anyType().build();
          }
        }

        @Override
        public MetadataType intersect(List<MetadataType> types) {
          throw new UnsupportedOperationException("No DataWeave engine is present: intersecting types");
        }

        @Override
        public MetadataType substitute(MetadataType type, Map<String, MetadataType> substitutions) {
          throw new UnsupportedOperationException("No DataWeave engine is present: substituting types");
        }
      };
    }
  }

  public ServiceDefinition getServiceDefinition() {
    return new ServiceDefinition();
  }

  private static MetadataType type(Expression.Node node, TypeBindings bindings) {
    Object value = node.value();
    switch (node.kind()) {
      case "name":
        return bindings.lookup((String) value).orElse(JAVA.anyType().build());
      case "select":
        return select(type(node.operands().get(0), bindings), (String) value);
      case "literal":
        return value instanceof String ? JAVA.stringType().build() : value instanceof Number ? JAVA.numberType().build()
            : value instanceof Boolean ? JAVA.booleanType().build() : JAVA.anyType().build();
      case "call":
        return List.of("==", "!=", "not", "isEmpty").contains(value) ? JAVA.booleanType().build() : JAVA.anyType().build();
      default:
        return JAVA.anyType().build();
    }
  }

  private static MetadataType select(MetadataType type, String key) {
    if (type instanceof ObjectType) {
      return ((ObjectType) type).getFields().stream().filter(field -> field.getKey().getName().getLocalPart().equals(key))
          .map(ObjectFieldType::getValue).findFirst().orElse(JAVA.anyType().build());
    }
    if (type instanceof ArrayType) {
      return BaseTypeBuilder.create(type.getMetadataFormat()).arrayType().of(select(((ArrayType) type).getType(), key)).build();
    }
    return JAVA.anyType().build();
  }
}
