/*
 * Line coverage states, with byte statuses ranking covered above inferred above not covered.
 */
package org.jetbrains.plugins.ruby.coverage;

/**
 * Line coverage types.
 */
public enum RCovCoverageType {
  COVERED((byte) 2),
  INFERRED((byte) 1),
  NOT_COVERED((byte) 0);

  public final byte status;

  RCovCoverageType(byte status) {
    this.status = status;
  }
}
