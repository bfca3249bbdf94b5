/*
 * Adds a metadata-provider check on top of ProviderRule's validation. After the inherited checks
 * run, the provider's first type parameter is resolved. If that parameter is an object with any
 * property whose value is an array type, a "connector" error is reported at that object.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.Arrays;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

public class MetadataProviderRule
        extends ProviderRule {

    public MetadataProviderRule() {
        super(ProviderType.METADATA_PROVIDER);
    }

    @Override
    protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
        // The inherited provider checks run first, and their errors are kept alongside this rule's
        // own.
        super.validate(validatable, ctx);

        // The element must be a SimpleReferenceType with type parameters; otherwise the cast or
        // orElseThrow throws, and an empty parameter array fails on index 0.
        var mpRef = (SimpleReferenceType) validatable.getElement();
        var inputTypeofMetadataProvider = TypeUtils.resolveReferenceType(mpRef.getTypeParameters().orElseThrow()[0]);
        if (inputTypeofMetadataProvider instanceof ObjectType inputTypeofMetadataProviderObject) {
            // Only direct property values are tested, and they are not resolved first. A
            // non-object parameter, or an array nested deeper, raises no error here.
            if (Arrays.stream(inputTypeofMetadataProviderObject.getProperties()).anyMatch(param ->
                                                                                                  param.getValue() instanceof ArrayType)) {
                ctx.addError(inputTypeofMetadataProviderObject.getLocation(),
                             "Array type arguments are not allowed for dynamic metadata providers",
                             "connector");
            }
        }
    }
}
