/*
 * Checks an operation input whose type carries a requiresValueProvider annotation. A value
 * provider must be attached; when the context returns that provider, its third and fourth type
 * parameters must be assignable to the value and display-properties types the annotation names.
 * The required types are given by fully qualified name and turned into types by the DataWeave
 * scripting engine this rule holds. A missing provider or any mismatch becomes an InvalidFlowType
 * error at the validatable's location.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getValueProvider;
import static com.garletia.connectivity.validation.ValidatableType.INPUT;
import static com.garletia.connectivity.validation.ValidatableType.OPERATION;
import static java.util.Arrays.stream;

import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.parser.MessageCollector;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Rule that verifies that a type with a @requiresValueProvider has an associated @valueProvider
 * whose value and display properties types match the required ones.
 */
public class RequiresValueProviderAnnotationRule extends Rule<DWType> {

  /**
   * Created once per rule instance and reused for every type inference this rule runs.
   */
  private final DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());

  public RequiresValueProviderAnnotationRule() {
    super(DWType.class);
  }

  @Override
  protected void validate(
      Validatable<DWType> validatable,
      ValidationContext ctx
  ) {
    DWType type = validatable.getElement();
    // Only the first requiresValueProvider annotation is used; any later one with the same name is
    // ignored.
    stream(type.getTypeMetadata())
        .filter(typeMetadata -> typeMetadata.getName().equals("requiresValueProvider"))
        .findFirst()
        .ifPresent(typeMetadata -> validateRequiresValueProvider(validatable.getLocation(), ctx, type, validatable.stringPath(), typeMetadata));
  }

  private void validateRequiresValueProvider(
      Location location,
      ValidationContext ctx,
      DWType type,
      String path,
      DWMetadata requiresValueProvider
  ) {
    Optional<ProviderReference> maybeProviderReference = getValueProvider(type);

    if (maybeProviderReference.isEmpty()) {
      ctx.addError(location,
          "Property" + (path.isEmpty() ? "" : " at " + path) + " requires a value provider but none was defined.",
          "InvalidFlowType"
      );
      return;
    }

    // The provider is looked up by the reference's name and cast to SimpleReferenceType. When the
    // lookup returns null, the type checks are skipped without any error.
    SimpleReferenceType valueProvider = (SimpleReferenceType) ctx.getProvider(
        ProviderType.VALUE_PROVIDER,
        maybeProviderReference.get().getName()
    );

    if (valueProvider != null) {
      // Both checks share one collector. Its messages are never read; only the boolean result of
      // canBeAssignedTo decides.
      MessageCollector tempMessageCollector = new MessageCollector();

      // An annotation value that is not an object, or a provider with no type parameters, skips
      // the type checks.
      if (requiresValueProvider.getValue() instanceof ObjectMetadataValue value) {
        valueProvider.getTypeParameters().ifPresent(typeParameters -> {
          // Index 2 holds the provided value type and index 3 the display properties type, so the
          // array needs at least four entries.
          checkType(location, ctx, path, value, tempMessageCollector, "providedValueType", typeParameters[2], "value");
          checkType(location, ctx, path, value, tempMessageCollector, "displayPropertiesType", typeParameters[3], "display properties");
        });
      }
    }
  }

  private void checkType(
      Location location,
      ValidationContext ctx,
      String path,
      ObjectMetadataValue requiresValueProvider,
      MessageCollector tempMessageCollector,
      String annotationParamName,
      DWType actualType,
      String what
  ) {
    // An annotation that omits this parameter skips its check, so either of the two types can be
    // required alone.
    String requiredTypeFqn = getAnnotationTypeParameter(requiresValueProvider, annotationParamName);
    if (requiredTypeFqn == null) {
      return;
    }

    // The required name is inferred as a type value and unwrapped. The check then asks whether the
    // provider's actual type can be assigned to that type.
    if (
      !ctx.getTypeHelper().canBeAssignedTo(
        (WeaveType)actualType,
        ((TypeType)this.dataWeaveScriptingEngine.inferTypeOf(requiredTypeFqn).get()).getType(),
        null,
        false,
        tempMessageCollector
      )
    ) {
      ctx.addError(location,
        "Invalid value provider" + (path.isEmpty() ? "" : " at " + path) + " required "+what+" type is " + requiredTypeFqn + " but received " + actualType,
        "InvalidFlowType"
      );
    }
  }

  @Nullable
  private static String getAnnotationTypeParameter(ObjectMetadataValue requiresValueProvider, String name) {
    // Takes the first property with the given name, whose value must be a variable reference for
    // the cast to hold. Returns null when the property is absent.
    return stream(requiresValueProvider.getProperties())
        .filter(kv -> kv.getKey().equals(name))
        .findFirst()
        .map(kv -> (VariableReferenceMetadataValue)kv.getValue())
        .map(VariableReferenceMetadataValue::getFullyQualifiedName)
        .orElse(null);
  }

  @Override
  public boolean appliesTo(Validatable<DWType> validatable) {
    // Both contexts must hold, so an input outside an operation, or an operation's non-input type,
    // is not checked.
    return super.appliesTo(validatable) && validatable.hasContext(OPERATION) && validatable.hasContext(INPUT);
  }
}
