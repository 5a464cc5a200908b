/*
 * Provides the popup action that runs rake tasks by giving the shared popup base class its pieces:
 * the "rake" command, a search-mask property key, a feature id and a RakeTasksPopupModel to fill
 * the list. Whether the popup has content depends on finding a context module through
 * RakeActionsUtil. Before running, a Ruby SDK must be present in the data context. When it is
 * missing, an error dialog is shown; a different, generic dialog covers a failure whose cause is
 * unknown.
 */
package org.jetbrains.plugins.ruby.tasks.rake.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import icons.RubyIcons;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupAction;
import org.jetbrains.plugins.ruby.tasks.rake.RakeActionsUtil;

public class RakeTasksPopupAction extends AbstractActionsPopupAction implements DumbAware {

  private static final String SEARCH_MASK_PROPERTY = "rake.run.task.popup.search.mask";

  public static final DataKey<Boolean> USE_DEFAULT_RAKE_TASK_PARAMS = DataKey.create("USE_DEFAULT_RAKE_TASK_PARAMS");

  public RakeTasksPopupAction() {
    super(RubyIcons.Rake.Rake_runConfiguration);
  }

  @Nullable
  @Override
  protected String getSearchMackProperty() {
    return SEARCH_MASK_PROPERTY;
  }

  @NotNull
  @Override
  protected String getCommand() {
    return "rake";
  }

  @Override
  protected boolean checkBeforePerform(@NotNull DataContext dataContext) {
    // Returns false only after showing the dialog, so the caller stops without a second message
    // from here.
    Sdk sdk = getSdk(dataContext);
    if (sdk == null) {
      showNoSdkError();
      return false;
    }
    return true;
  }

  @Override
  protected String getFeatureId() {
    return "ruby.tools.rake.popup";
  }

  @Override
  protected boolean hasContributors(@NotNull DataContext dataContext) {
    // Tied to getModule: when no context module is found, the popup has no contributors.
    return getModule(dataContext) != null;
  }

  @Override
  @Nullable
  protected Module getModule(@NotNull DataContext dataContext) {
    return RakeActionsUtil.getContextModule(dataContext);
  }

  @Override
  protected void warnIfActionCannotBePerformed(@NotNull DataContext dataContext) {
    Sdk sdk = getSdk(dataContext);
    // Repeats the SDK check to choose the message. If an SDK is set, the cause is not known here,
    // so a generic error is shown.
    if (sdk == null) {
      showNoSdkError();
    }
    else {
      Messages.showErrorDialog(RBundle.message("rake.popup.execute.task.error.unknown"),
                               RBundle.message("rake.popup.execute.task.error.title"));
    }
  }

  @Override
  protected final RakeTasksPopupModel createModel(@NotNull Project project, @NotNull Module module, @NotNull Component component) {
    // Final, and narrowed to RakeTasksPopupModel, so subclasses cannot swap in another model.
    return new RakeTasksPopupModel(project, module, component);
  }

  /**
   * Shared by both SDK checks so the missing-SDK message and title stay identical.
   */
  private static void showNoSdkError() {
    Messages.showErrorDialog(RBundle.message("rake.popup.execute.task.error.sdk.not.set"),
                             RBundle.message("rake.popup.execute.task.error.title"));
  }
}
