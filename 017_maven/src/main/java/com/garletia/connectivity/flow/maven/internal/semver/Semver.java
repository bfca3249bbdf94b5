package com.garletia.connectivity.flow.maven.internal.semver;

/**
 * A semantic version, major.minor.patch with an optional pre-release after '-' (build metadata after
 * '+' is ignored). A version with a pre-release sorts before the same version without one, so
 * 1.0.0-SNAPSHOT is less than 1.0.0.
 */
public class Semver implements Comparable<Semver> {

  public static final Semver VERSION_1_0_0 = new Semver("1.0.0");

  private final String value;
  private final int[] numbers = new int[3];
  private final String preRelease;

  public Semver(String value) {
    this.value = value;
    String core = value.split("\\+", 2)[0];
    final int dash = core.indexOf('-');
    preRelease = dash < 0 ? "" : core.substring(dash + 1);
    core = dash < 0 ? core : core.substring(0, dash);
    final String[] parts = core.split("\\.");
    if (parts.length > 3) {
      throw new IllegalArgumentException("Invalid version: " + value);
    }
    try {
      for (int i = 0; i < parts.length; i++) {
        numbers[i] = Integer.parseInt(parts[i]);
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid version: " + value, e);
    }
  }

  @Override
  public int compareTo(Semver other) {
    for (int i = 0; i < numbers.length; i++) {
      final int result = Integer.compare(numbers[i], other.numbers[i]);
      if (result != 0) {
        return result;
      }
    }
    if (preRelease.isEmpty() || other.preRelease.isEmpty()) {
      return Boolean.compare(preRelease.isEmpty(), other.preRelease.isEmpty());
    }
    return preRelease.compareTo(other.preRelease);
  }

  @Override
  public String toString() {
    return value;
  }
}
