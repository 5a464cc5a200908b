package org.jetbrains.plugins.ruby.jruby.warbler.ui.dialog;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblemEnum;

/**
 * Told when the user asks the Warbler dialog to fix the environment problem it shows.
 */
public interface WarblerDialogListener extends EventListener {
  /**
   * Receives the type of the problem shown when the fix button was pressed.
   */
  void fixActionPerformed(@NotNull WarblerEnvironmentProblemEnum warblerEnvironmentProblemEnum);
}
