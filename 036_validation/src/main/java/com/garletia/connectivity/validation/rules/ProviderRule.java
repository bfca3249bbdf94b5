/*
 * Checks that a provider handle's first type parameter resolves, through references, to an object
 * type. It also maps ProviderType to ValidatableType and back. Each instance covers one provider
 * kind, fixed at construction.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

/**
 * Validate that the input type of value providers and metadata providers is an object.
 */
public class ProviderRule extends Rule<DWType> {

  /**
   * Used only for the wording of the error message; which validatables are checked comes from the
   * type passed to super.
   */
  private final ProviderType providerType;

  public ProviderRule(ProviderType providerType) {
    // Registering one validatable type means the base appliesTo accepts only validatables that
    // have that type.
    super(DWType.class, providerTypeToValidatableType(providerType));
    this.providerType = providerType;
  }

  @Override
  protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
    SimpleReferenceType valueProviderHandle = (SimpleReferenceType) validatable.getElement();
    // orElseThrow throws if the handle has no type parameters. Resolving references first lets an
    // alias of an object type pass.
    DWType inputType = TypeUtils.resolveReferenceType(valueProviderHandle.getTypeParameters().orElseThrow()[0]);
    if (!(inputType instanceof ObjectType)) {
      ctx.addError(
        validatable.getLocation(),
        "Invalid type for " + providerType.description() + " input type. Expected: Object; Actual: " + inputType,
        "connector"
      );
    }
  }

  public static ValidatableType providerTypeToValidatableType(ProviderType providerType) {
    return switch (providerType) {
      case VALUE_PROVIDER -> ValidatableType.VALUE_PROVIDER;
      case METADATA_PROVIDER -> ValidatableType.METADATA_PROVIDER;
    };
  }

  /**
   * This is the inverse of the mapping above. Any other validatable type, such as INPUT, throws
   * IllegalStateException.
   */
  public static ProviderType validatableTypeToProviderType(ValidatableType validatableType) {
    return switch (validatableType) {
      case VALUE_PROVIDER -> ProviderType.VALUE_PROVIDER;
      case METADATA_PROVIDER -> ProviderType.METADATA_PROVIDER;
      default -> throw new IllegalStateException("Not a provider: " + validatableType);
    };
  }

}
