/*
 * Turns JSON schemas and DataWeave expressions into metadata types, and finds which sub-schema of
 * a source schema an expression's result comes from. changeSchemaRef rewrites a schema through a
 * DataWeave script compiled once when the class loads. The schema/expression form of inferSchema
 * loads the schema with sub-schema locations traced, binds it as the payload and as the body of a
 * response object, and asks the shared metadata service for the expression's output type.
 * findLocation then walks that output type and reads back a traced location. The bindings form of
 * inferSchema infers an output type from caller-supplied bindings and drops a null alternative
 * where that leaves a single type.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoaderConfiguration;
import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils.ObjectHolder;

import java.util.Map;

import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.TupleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultUnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.weave.v2.el.metadata.EmptyCallBack;
import org.mule.weave.v2.el.metadata.WeaveMetadataServiceProvider;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class SchemaInferenceService {

  private static final String PAYLOAD = "payload";
  private static final String LOCATION = "location";
  /**
   * Input names declared to the script compiler; changeSchemaRef must bind exactly these names for
   * the script to see its inputs.
   */
  private static final String[] IMPLICIT_INPUTS = new String[]{PAYLOAD, LOCATION};
  /**
   * Compiled once and shared by every call, so the script resource is read and parsed only at
   * class initialisation.
   */
  private static final DataWeaveScript SCRIPT =
      ExpressionHandlerUtils.compileDataWeaveScript(SchemaInferenceService.class, "schemaInference.dwl", IMPLICIT_INPUTS);
  /**
   * One static metadata service serves both inferSchema methods.
   */
  private static final ExpressionLanguageMetadataService metadataService =
      (ExpressionLanguageMetadataService) new WeaveMetadataServiceProvider().getServiceDefinition().getService();

  /**
   * Runs the compiled script with the schema text parsed as JSON and the location passed as a Java
   * value, and returns the script's output rendered as a string.
   */
  public String changeSchemaRef(String schema, String location) {
    ScriptingBindings scriptingBindings = new ScriptingBindings();
    scriptingBindings.addBinding(PAYLOAD, schema, "application/json");
    scriptingBindings.addBinding(LOCATION, location, "application/java");
    DataWeaveResult dataWeaveResult = SCRIPT.write(scriptingBindings, ServiceManager.apply());
    return dataWeaveResult.getContentAsString();
  }

  /**
   * The sub-schema tracing option makes loaded types carry a "subSchemaLocation" format property,
   * which getSubSchemaLocation reads after inference. The expression can therefore reach the
   * schema either as payload or through the body field of the response binding. A null result
   * means no array type was reached in the output.
   */
  public String inferSchema(String schema, String expression, MetadataUtils.LocationType locationType) {
    RestJsonTypeLoader restJsonTypeLoader =
        new RestJsonTypeLoader(schema, RestJsonTypeLoaderConfiguration.builder().traceSubSchemaLocation().build());
    // Yields null when the loader returns nothing; that null is still placed in the bindings
    // below.
    MetadataType metadataType = restJsonTypeLoader.load("id").orElse(null);

    ObjectTypeBuilder response = BaseTypeBuilder.create(MetadataFormat.JSON).objectType();

    response.addField().key(DWBindings.BODY.getBinding()).value(metadataType);

    TypeBindings typeBindings = TypeBindings
        .builder()
        .addBinding("payload", metadataType)
        .addBinding(DWBindings.RESPONSE.getBinding(), response.build()).build();

    MetadataType outputType = metadataService.getOutputType(
        typeBindings,
        ExpressionHandlerUtils.curateScript(expression),
        new EmptyCallBack());
    return findLocation(outputType, locationType);
  }

  public MetadataType inferSchema(String expression, Map<String, MetadataType> bindings) {
    TypeBindings.Builder typeBindings = TypeBindings.builder();
    bindings.entrySet().forEach(binding -> {
      typeBindings.addBinding(binding.getKey(), binding.getValue());
    });
    MetadataType result = metadataService.getOutputType(
        typeBindings.build(),
        ExpressionHandlerUtils.curateScript(expression),
        new EmptyCallBack());

    // Strips exact DefaultNullType members from a union, but unwraps only when something was
    // removed and one type is left. For example, String | Null becomes String. String | Number |
    // Null stays a union, with the null removed from the list getTypes returns.
    if (result instanceof DefaultUnionType) {
      if (((DefaultUnionType) result).getTypes().removeIf(x -> x.getClass().equals(DefaultNullType.class))
          && ((DefaultUnionType) result).getTypes().size() == 1) {
        return ((DefaultUnionType) result).getTypes().get(0);
      }
    }

    return result;
  }

  /**
   * Loads the schema the same way inferSchema does, with sub-schema locations traced, so the
   * returned type carries the same location annotations; null when nothing loads.
   */
  public static MetadataType getSchemaMetadataType(String schema) {
    RestJsonTypeLoader restJsonTypeLoader =
        new RestJsonTypeLoader(schema, RestJsonTypeLoaderConfiguration.builder().traceSubSchemaLocation().build());
    return restJsonTypeLoader.load("id").orElse(null);
  }

  /**
   * The holder is written only from visitArrayType, so the result stays null unless an array is
   * reached. Unions, intersections and tuples are descended into member by member, and when
   * several arrays are found the last one visited decides the result.
   */
  private String findLocation(MetadataType metadataType, MetadataUtils.LocationType locationType) {
    ObjectHolder<String> objectHolder = new ObjectHolder<>(null);
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitArrayType(ArrayType arrayType) {
        super.visitArrayType(arrayType);
        // With ITEM the location comes from the array's element type; with any other location type
        // it comes from the array itself.
        setLocation(MetadataUtils.LocationType.ITEM.equals(locationType) ? arrayType.getType() : arrayType);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        super.visitUnion(unionType);
        unionType.getTypes().forEach(metadataType -> {
          metadataType.accept(this);
        });
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        super.visitIntersection(intersectionType);
        intersectionType.getTypes().forEach(metadataType -> {
          metadataType.accept(this);
        });
      }

      @Override
      public void visitTuple(TupleType tupleType) {
        super.visitTuple(tupleType);
        tupleType.getTypes().forEach(metadataType -> {
          metadataType.accept(this);
        });
      }

      private void setLocation(MetadataType metadataType) {
        objectHolder.set(getSubSchemaLocation(metadataType));
      }

    });
    return objectHolder.get();
  }

  /**
   * Returns null when the type has no format-properties annotation or the annotation has no
   * "subSchemaLocation" entry.
   */
  private String getSubSchemaLocation(MetadataType metadataType) {
    return metadataType.getAnnotation(MetadataFormatPropertiesAnnotation.class)
        .map(MetadataFormatPropertiesAnnotation::getValue)
        .map(f -> f.get("subSchemaLocation")).orElse(null);
  }
}
