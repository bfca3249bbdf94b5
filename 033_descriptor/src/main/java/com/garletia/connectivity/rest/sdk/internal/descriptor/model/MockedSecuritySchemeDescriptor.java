/*
 * A security scheme descriptor that carries only a name, kind and location, passing null for the
 * other two base-constructor arguments.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class MockedSecuritySchemeDescriptor extends SecuritySchemeBaseDescriptor {

    public MockedSecuritySchemeDescriptor(String name, DescriptorSecurityKind kind, DescriptorElementLocation location) {
        super(name, kind, null, null, location);
    }

}
