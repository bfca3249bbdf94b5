/*
 * For each DWType in an input or output context, finds the metadata provider reference on it, plus
 * the value provider reference in input contexts, and resolves each by name through the validation
 * context. An unknown name yields a "connector" error and ends that provider's check. Otherwise
 * the reference's arguments are compared with the properties of the provider's first type
 * parameter. Each required property with no argument, and each argument matching no property,
 * produces its own "InvalidFlowType" error at the type's location.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.Arrays;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

/**
 * Validates that value providers and metadata providers referenced by types compile against the
 * corresponding provider definitions.
 * <p>
 * <ul>
 *     <li>Validates that all required parameters of the provider are specified.</li>
 *     <li>Validates that references are made to parameters existing on the provider's input type.</li>
 * </ul>
 */
public class ProviderReferenceRule extends Rule<DWType> {

  public ProviderReferenceRule() {
    // Passing no validatable types means the base appliesTo accepts any DWType validatable, so the
    // input/output check in appliesTo below does all the narrowing.
    super(DWType.class);
  }

  @Override
  protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
    // Value providers are checked only in input contexts, while metadata providers are checked in
    // both contexts that appliesTo admits.
    if (validatable.hasContext(ValidatableType.INPUT)) {
      validate(validatable, ctx, ProviderType.VALUE_PROVIDER);
    }
    validate(validatable, ctx, ProviderType.METADATA_PROVIDER);
  }

  private static void validate(Validatable<DWType> validatable, ValidationContext ctx, ProviderType providerType) {
    DWType type = validatable.getElement();
    Optional<ProviderReference> providerReferenceOpt;
    // The switch expression has no default, so it must cover every ProviderType constant.
    providerReferenceOpt = switch (providerType) {
      case VALUE_PROVIDER -> MetadataUtils.getValueProvider(type);
      case METADATA_PROVIDER -> MetadataUtils.getMetadataProvider(type);
    };
    providerReferenceOpt.ifPresent(providerReference -> {
      // A null lookup result passes through the cast, so the null check below still catches an
      // unknown provider name.
      SimpleReferenceType simpleReferenceType = (SimpleReferenceType) ctx.getProvider(providerType, providerReference.getName());
      if (simpleReferenceType == null) {
        ctx.addError(
          type.getLocation(),
          "Cannot find " + providerType.description() + " '" + providerReference.getName() + "'.",
          "connector");
        // This leaves only the lambda, so the argument checks are skipped for this provider kind
        // alone, and the caller still validates the other kind.
        return;
      }
      // The path from stringPath is only used in messages, and an empty path drops the " at ..."
      // part.
      validateProviderReference(ctx, type, validatable.stringPath(), providerReference, providerType.description(), simpleReferenceType);
    });
  }

  @Override
  public boolean appliesTo(Validatable<DWType> validatable) {
    return super.appliesTo(validatable) &&
      (validatable.hasContext(ValidatableType.INPUT) || validatable.hasContext(ValidatableType.OUTPUT));
  }

  /**
   * Reports required input properties that no argument supplies, and arguments that name no
   * property. Nothing is checked unless the provider's first type parameter is an object type,
   * after reference resolution (as ProviderRule accepts it).
   */
  public static void validateProviderReference(
    ValidationContext ctx,
    DWType type,
    String path,
    ProviderReference metadataProviderReference,
    String what,
    SimpleReferenceType metadataProviderConnector
  ) {
    // Only the first type parameter is read, as the provider's input type, matching what
    // ProviderRule checks.
    Optional<DWType> inputType = Arrays.stream((DWType[]) metadataProviderConnector.getTypeParameters().get()).findFirst();
    // If the resolved input is not an object type, nothing is reported here, because ProviderRule
    // reports that case.
    if (TypeUtils.resolveReferenceType(inputType.get()) instanceof ObjectType inputMetadataProviderConnector) {
      //Check missing parameters
      Arrays.stream(inputMetadataProviderConnector.getProperties())
        .filter(p -> !p.isOptionalKey())
        .forEach(property -> {
          // Optional keys are skipped. For a required property "id", an argument whose selector
          // path is ["id", "value"] counts as supplying it, since only the first segment is
          // compared. With no such argument, "missing parameter 'id'" is reported.
          if (metadataProviderReference.getArguments().stream()
            .filter(param -> isProviderArgumentFor(property, param))
            .findFirst()
            .isEmpty()) {
            ctx.addError(type.getLocation(),
              "Invalid " + what + " reference" +
                (path.isEmpty() ? "" : " at " + path) +
                " missing parameter '" + property.getKeyName() + "'",
              "InvalidFlowType");
          }
        });
      //Check sobrantes
      metadataProviderReference.getArguments().forEach(param -> {
        // Each argument is checked on its own, so two arguments naming the same property both
        // pass, and duplicates are not reported.
        Optional<KeyValuePairType> maybeProperty = Arrays.stream(inputMetadataProviderConnector.getProperties())
          .filter(property -> isProviderArgumentFor(property, param))
          .findFirst();
        if (maybeProperty.isEmpty()) {
          ctx.addError(type.getLocation(), "Invalid " + what + " reference" +
            (path.isEmpty() ? "" : " at " + path) +
            " parameter '" + param.getParameterSelector() +
            "' does not match to any parameter defined in the " + what + " '" + metadataProviderReference.getName() + "'",
            "InvalidFlowType");
        }
      });
    }
  }

  /**
   * Matching uses only the first selector segment, so an argument with an empty selector path
   * matches no property and is reported by the unmatched-argument pass.
   */
  private static boolean isProviderArgumentFor(KeyValuePairType parameterDef, ProviderArgument paramValue) {
    String[] path = paramValue.getParameterSelector().getPath();
    return path.length != 0 &&
      path[0].equals(parameterDef.getKeyName());
  }

}
