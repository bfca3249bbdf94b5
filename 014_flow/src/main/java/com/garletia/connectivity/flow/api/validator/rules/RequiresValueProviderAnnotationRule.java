/*
 * Checks operation input types annotated with requiresValueProvider, using only the first such
 * metadata entry. The type must name a value provider. When the context knows that provider, its
 * declared value and display-property type parameters must be assignable to the types the
 * annotation names. The annotation names those types by fully qualified name, and a scripting
 * engine owned by the rule turns them into types.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.parser.MessageCollector;
import org.mule.weave.v2.runtime.api.DWModuleComponentsFactory;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.WeaveType;

public class RequiresValueProviderAnnotationRule extends Rule<DWType> {
  /**
   * Built once per rule instance and reused in checkType to infer the type denoted by a fully
   * qualified name.
   */
  private final DWScriptingEngine dataWeaveScriptingEngine =
          DWScriptingEngine.builder().withDWModuleComponentsFactory(DWModuleComponentsFactory
                                  .createSimpleDWModuleComponentsFactoryBuilder().build())
                  .build();

  public RequiresValueProviderAnnotationRule() {
    super(DWType.class);
  }

  @Override
  protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {

    DWType type = validatable.getElement();
    Arrays
            .stream(type.getTypeMetadata())
            .filter(typeMetadata -> typeMetadata.getName().equals("requiresValueProvider"))
            .findFirst()
            .ifPresent(typeMetadata -> validateRequiresValueProvider(validatable.getLocation(), ctx, type, validatable.stringPath(), typeMetadata));
  }

  private void validateRequiresValueProvider(Location location, ValidationContext ctx, DWType type, String path, DWMetadata requiresValueProvider) {
    Optional<ProviderReference> maybeProviderReference = MetadataUtils.getValueProvider(type);
    if (maybeProviderReference.isEmpty()) {
      ctx.addError(location, "Property" + (path.isEmpty() ? "" : (" at " + path)) + " requires a value provider but none was defined.", "InvalidFlowType");
    } else {
      // A provider name the context does not resolve yields null; then no type comparison takes
      // place and no error is raised.
      SimpleReferenceType valueProvider = (SimpleReferenceType) ctx.getProvider(ProviderType.VALUE_PROVIDER, maybeProviderReference.get().getName());
      if (valueProvider != null) {
        // Collects assignability messages from both checks below. Its contents are never reported;
        // only the boolean outcome is used.
        MessageCollector tempMessageCollector = new MessageCollector();
        if (requiresValueProvider.getValue() instanceof ObjectMetadataValue value) {

          // Only the third and fourth type parameters are compared, against providedValueType and
          // displayPropertiesType respectively. A provider without type parameters skips both
          // checks.
          valueProvider.getTypeParameters().ifPresent(typeParameters -> {
            checkType(location, ctx, path, value, tempMessageCollector, "providedValueType", typeParameters[2], "value");
            checkType(location, ctx, path, value, tempMessageCollector, "displayPropertiesType", typeParameters[3], "display properties");
          });
        }
      }
    }
  }

  private void checkType(Location location, ValidationContext ctx, String path, ObjectMetadataValue requiresValueProvider, MessageCollector tempMessageCollector, String annotationParamName, DWType actualType, String what) {
    String requiredTypeFqn = getAnnotationTypeParameter(requiresValueProvider, annotationParamName);
    // An annotation that omits this parameter leaves the corresponding provider type
    // unconstrained.
    if (requiredTypeFqn == null) return;
    // The provider's actual type must be assignable to the required one, not the reverse.
    if (!ctx.getTypeHelper().canBeAssignedTo((WeaveType) actualType, ((TypeType) dataWeaveScriptingEngine.inferDWTypeOf(requiredTypeFqn).get()).getType(), null, false, tempMessageCollector)) {
      ctx.addError(location, "Invalid value provider" + (path.isEmpty() ? "" : (" at " + path)) + " required " + what + " type is " + requiredTypeFqn + " but received " + actualType, "InvalidFlowType");
    }
  }

  /**
   * Returns the fully qualified name of the variable reference stored under the given annotation
   * property, or null when the property is absent. The value is cast, so the property must hold a
   * variable reference.
   */
  private static @Nullable String getAnnotationTypeParameter(ObjectMetadataValue requiresValueProvider, String name) {
    return Arrays
            .stream(requiresValueProvider.getProperties())
            .filter(kv -> kv.getKey().equals(name)).findFirst()
            .map(kv -> (VariableReferenceMetadataValue) kv.getValue()).map(VariableReferenceMetadataValue::getFullyQualifiedName)
            .orElse(null);
  }

  @Override
  public boolean appliesTo(Validatable<DWType> validatable) {
    return super.appliesTo(validatable) && validatable.hasContext(ValidatableType.OPERATION) && validatable.hasContext(ValidatableType.INPUT);
  }
}
