package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.EvaluationContextBuilderFactory;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.BindingField;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;

import javax.lang.model.element.Modifier;

import org.mule.runtime.extension.api.annotation.param.Parameter;

/**
 * Base for templates that each generate one public class. Subclasses supply the name, package,
 * superclass and body. Generated fields and the generated buildEvaluationContext are both driven
 * by getAllParameters, getBindingFields and isBoundParameter.
 */
public abstract class AbstractSdkResolverProvider extends JavaTemplateEntity
    implements SdkResolverTemplate {

  public AbstractSdkResolverProvider(Path outputDir, ConnectorModel connectorModel,
      RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
  }


  /**
   * Gets the package where class will be generated.
   *
   * @return package name
   */
  public abstract String getPackage();

  /**
   * Get the class name that should be used when generating the class.
   */
  public abstract String getJavaClassName();

  /**
   * Generate the class for the connectivity rest sdk definition.
   *
   * @throws TemplatingException thrown when the result class can't be generated.
   */
  @Override
  public void applyTemplates() throws TemplatingException {
    generateClass();
  }

  /**
   * Generate the class for the definition
   */
  protected void generateClass() throws TemplatingException {
    // getSuperClass is read here. Subclasses that compute it in applyTemplates must do so before
    // this runs, so call generateClass only through applyTemplates.
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(getSuperClass());

    buildClass(classBuilder);

    JavaFile.Builder javaFileBuilder =
        getJavaFileBuilderForClass(classBuilder.build(), getPackage());
    writeJavaFile(javaFileBuilder.build());
  }


  /**
   * Get the TypeName for the class builder
   */
  @Override
  public TypeName getTypeName() {
    return ClassName.get(getPackage(), getJavaClassName());
  }

  /**
   * Get this class superclass.
   */
  protected abstract TypeName getSuperClass();

  /**
   * Build the class and produce the contents of it.
   */
  protected abstract void buildClass(TypeSpec.Builder classBuilder);

  /**
   * Check if the given parameter is bound in the resolver declaration
   */
  protected abstract boolean isBoundParameter(SdkParameter sdkParameter);

  /**
   * Get all the SDK parameter used for this resolver provider
   */
  protected abstract List<SdkParameter> getAllParameters();

  /**
   * Get all the SDK bindings parameter used for this resolver provider
   */
  protected abstract List<BindingField> getBindingFields();

  /**
   * Determine the evaluation context kind to be configured.
   *
   * @return a String with the evaluation context kind to be built
   */
  protected abstract String getEvaluationContextKind();

  /**
   * Adds the fields for each of the parameters which are bound.
   */
  protected void addParameterFieldsIfNeeded(TypeSpec.Builder classBuilder) {
    // Fields are emitted only for bound parameters. The generated binding statement refers to
    // these fields by Java name, so isBoundParameter must answer the same way in both places.
    for (SdkParameter sdkParameter : getAllParameters()) {
      if (isBoundParameter(sdkParameter)) {
        classBuilder.addField(getParameterFieldSpec(sdkParameter));
      }
    }

    // Every binding field gets a String field, whether or not it is referenced elsewhere.
    for (BindingField field : getBindingFields()) {
      classBuilder.addField(getParameterFieldSpec(field));
    }
  }

  /**
   * Constructs a parameter field for a bound parameter.
   */
  private FieldSpec getParameterFieldSpec(SdkParameter sdkParameter) {
    FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(sdkParameter.getTypeName(), sdkParameter.getJavaName(), Modifier.PRIVATE)
        .addAnnotation(Parameter.class);
    return fieldBuilder.build();
  }

  /**
   * Constructs a parameter field for a binding parameter.
   */
  private FieldSpec getParameterFieldSpec(BindingField field) {
    // This name derivation must stay identical to the one in addParameterBindings, or the
    // generated method refers to a field that does not exist.
    FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(TypeName.get(String.class),
            JavaUtils.getParameterJavaName(XmlUtils.getXmlName(field.getName()), false),
            Modifier.PRIVATE)
        .addAnnotation(Parameter.class);
    return fieldBuilder.build();
  }

  /**
   * Adds the method that configures the evaluation context with the bindings defined.
   */
  protected void addConfigureEvaluationContextMethod(TypeSpec.Builder classBuilder) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder("buildEvaluationContext")
        .addModifiers(Modifier.PROTECTED)
        .returns(EvaluationContext.class)
        .addParameter(TypeName.get(EvaluationContextBuilderFactory.class), "builderFactory")
        .addAnnotation(Override.class);

    // The parameter lists are fetched again here, so they must match the lists used when the
    // fields were added.
    addParameterBindings(methodBuilder, getAllParameters(), getBindingFields());

    classBuilder.addMethod(methodBuilder.build());
  }

  /**
   * Adds the statements where parameters are bind with the model
   *
   * @param methodBuilder method container
   */
  private void addParameterBindings(MethodSpec.Builder methodBuilder, List<SdkParameter> parameters,
      List<BindingField> fields) {
    CodeBlock.Builder contextBindingBuilder = CodeBlock.builder();
    // The whole chain becomes one return statement. For example, a kind "foo" yields "return
    // builderFactory.fooContextBuilder()...build();".
    contextBindingBuilder.add("return builderFactory.");
    contextBindingBuilder.add("$LContextBuilder()", getEvaluationContextKind());
    for (SdkParameter sdkParameter : parameters) {
      if (isBoundParameter(sdkParameter)) {
        // $2S emits the external name as a quoted string literal and $3L emits the field name
        // unquoted. For example, external "user-id" with Java name userId gives
        // .<accessor>("user-id", userId).
        contextBindingBuilder.add(".$1L($2S, $3L)",
            sdkParameter.getParameterType().getAccessorName(),
            sdkParameter.getExternalName(), sdkParameter.getJavaName());
      }
    }

    // Binding fields always use the BODY accessor, with the binding's value as the quoted key.
    for (BindingField field : fields) {
      contextBindingBuilder.add(".$1L($2S, $3L)", ParameterType.BODY.getAccessorName(),
          field.getValue(),
          JavaUtils.getParameterJavaName(XmlUtils.getXmlName(field.getName()), false));
    }
    // addStatement appends the terminating semicolon to the chained expression.
    contextBindingBuilder.add(".build()");
    methodBuilder.addStatement(contextBindingBuilder.build());
  }

}
