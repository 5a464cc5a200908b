package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Watches a run's output for bundler's report that gems of the Gemfile are not installed, and then
 * tells the user, once per run, to run bundle install.
 */
public class BundlerMissingGemsProcessAdapter extends ProcessAdapter {
  @NonNls private static final String[] MISSING_GEMS_MARKERS = {
    "Could not find gem '",
    "to install missing gems"
  };

  @NotNull private final Module myModule;
  private boolean myNotified;

  /**
   * @param executionId the run whose output is watched; null when the run has no id
   */
  public BundlerMissingGemsProcessAdapter(@NotNull final Module module, @Nullable final String executionId) {
    myModule = module;
  }

  @Override
  public void onTextAvailable(final ProcessEvent event, final Key outputType) {
    if (myNotified || !reportsMissingGems(event.getText())) return;
    myNotified = true;
    Notifications.Bus.notify(new Notification(RBundle.message("bundler.notification.group"),
                                              RBundle.message("bundler.console.gem.not.found.title"),
                                              RBundle.message("bundler.console.gem.not.found.description"),
                                              NotificationType.WARNING),
                             myModule.getProject());
  }

  static boolean reportsMissingGems(@Nullable final String text) {
    if (text == null) return false;
    for (String marker : MISSING_GEMS_MARKERS) {
      if (text.contains(marker)) return true;
    }
    return false;
  }
}
