package com.garletia.connectivity.flow.internal.executables;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * An operation or trigger by name, with its versions keyed by version number.
 */
@Value
@Builder
@AllArgsConstructor
public class Executable {
  String name;
  Map<Integer, ExecutableVersion> versions;
}
