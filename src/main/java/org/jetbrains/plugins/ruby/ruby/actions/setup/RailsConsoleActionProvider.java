/*
 * Offers the Rails console action as a single run-anything entry typed as "rails console".
 */
package org.jetbrains.plugins.ruby.ruby.actions.setup;

import com.intellij.openapi.actionSystem.ActionManager;

import org.jetbrains.annotations.NotNull;

public class RailsConsoleActionProvider extends RubyConsoleActionProvider {
  private static final String ACTION_ID = "org.jetbrains.plugins.ruby.rails.console.RunRailsConsoleAction";

   public RailsConsoleActionProvider() {
    // The action is resolved by its ID once, when the provider is built.
    super(ActionManager.getInstance().getAction(ACTION_ID));
  }

  @Override
  @NotNull
  public String getHelpCommand() {
    return "rails console";
  }
}
