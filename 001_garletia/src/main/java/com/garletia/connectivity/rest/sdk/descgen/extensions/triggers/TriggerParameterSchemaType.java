/*
 * Primitive types a trigger parameter schema may declare, each convertible to the descriptor data
 * type of the same name.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;

public enum TriggerParameterSchemaType {
    NUMBER, INTEGER, STRING, BOOLEAN;

    public DataTypeDescriptor toDataTypeDescriptor(){
        // Converts by constant name, so DataTypeDescriptor must hold a constant with the same name
        // as each value here, or Enum.valueOf throws IllegalArgumentException.
        return DataTypeDescriptor.valueOf(this.name());
    }
}
