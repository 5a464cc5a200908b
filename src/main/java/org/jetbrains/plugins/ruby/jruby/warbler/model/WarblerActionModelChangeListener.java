/*
 * Callbacks fired by WarblerActionModel after each problem setter call, receiving the new problem
 * or null when the check passed.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model;

import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerConfigProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblem;

public interface WarblerActionModelChangeListener {
  void environmentProblemChanged(final WarblerEnvironmentProblem newProblem);

  void configProblemChanged(final WarblerConfigProblem newProblem);
}
