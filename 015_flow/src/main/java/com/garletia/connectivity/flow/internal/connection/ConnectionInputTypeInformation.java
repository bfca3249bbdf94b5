/*
 * Carries what the factory derives from a connection: the authentication type name and subtype,
 * the generated input entries, the extensions flag, the API key location and the model reference.
 */
package com.garletia.connectivity.flow.internal.connection;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

@Builder
@AllArgsConstructor
@ToString
@Getter
public class ConnectionInputTypeInformation {
    String type;
    @Nullable
    String subType;

    List<Map<String, Object>> authInfo;

    boolean hasExtensions;

    /**
     * Set only for API key authentication; null otherwise.
     */
    @Nullable
    String in;

    String modelReference;
}
