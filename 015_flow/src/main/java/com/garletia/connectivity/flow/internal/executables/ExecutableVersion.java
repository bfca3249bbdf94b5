/*
 * Immutable pairing of one executable version's model reference with its pagination flag.
 */
package com.garletia.connectivity.flow.internal.executables;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class ExecutableVersion {
    String modelReference;
    boolean paginated;
}
