/*
 * Base for run-anything providers that each wrap one console action. Subclasses supply only the
 * action and the command text, while the icon and help group title are shared.
 */
package org.jetbrains.plugins.ruby.ruby.actions.setup;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.actions.providers.actions.SingleActionRunAnythingProvider;

public abstract class RubyConsoleActionProvider extends SingleActionRunAnythingProvider {

  public RubyConsoleActionProvider(@Nullable AnAction action) {
    super(action);
  }

  @NotNull
  @Override
  public String getCommand(@NotNull AnAction value) {
    // The action argument is ignored, so the typed command always equals the subclass's help
    // command.
    return getHelpCommand();
  }

  @NotNull
  public abstract String getHelpCommand();

  public Icon getHelpIcon() {
    return IrbRunConfigurationType.getInstance().getIcon();
  }

  @Nullable
  public String getHelpGroupTitle() {
    return RBundle.message("run.anything.ruby.help.group.title");
  }
}
