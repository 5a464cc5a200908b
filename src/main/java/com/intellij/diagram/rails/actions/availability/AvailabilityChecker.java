package com.intellij.diagram.rails.actions.availability;

/**
 * An action whose availability an {@link Availability} decides.
 */
public interface AvailabilityChecker {
  /**
   * Returns the rule that decides whether this action can run.
   */
  Availability getAvailability();
}
