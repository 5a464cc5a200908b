/*
 * Popup action that lists Rails generators and runs them with the "rails g" command. It is offered
 * only when the data context resolves to a module with Rails support. Before running, it checks
 * that an SDK is set and shows an error dialog if not. The list itself comes from a
 * GeneratorsPopupModel built for the project, module and component.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;

public class GeneratorsPopupAction extends AbstractActionsPopupAction implements DumbAware {

  private static final String SEARCH_MASK_PROPERTY = "rails.run.generators.popup.search.mask";

  public GeneratorsPopupAction() {
    super(AllIcons.FileTypes.Config);
  }

  /**
   * Returns the property key that the base popup action receives for its search mask.
   */
  @Nullable
  protected String getSearchMackProperty() {
    return SEARCH_MASK_PROPERTY;
  }

  @NotNull
  protected String getCommand() {
    return "rails g";
  }

  /**
   * A missing SDK blocks the run: the error dialog is shown and false is returned.
   */
  protected boolean checkBeforePerform(@NotNull DataContext dataContext) {
    Sdk sdk = getSdk(dataContext);
    if (sdk == null) {
      showNoSdkError();
      return false;
    }
    return true;
  }

  protected String getFeatureId() {
    return "tools.ruby.rails.generators.popup";
  }

  /**
   * Picks one of two messages: the missing-SDK error if no SDK is set, otherwise a generic error
   * because no specific cause is known.
   */
  protected void warnIfActionCannotBePerformed(@NotNull DataContext dataContext) {
    Sdk sdk = getSdk(dataContext);
    if (sdk == null) {
      showNoSdkError();
    }
    else {
      Messages.showErrorDialog(RBundle.message("rails.generators.popup.execute.task.error.unknown"),
                               RBundle.message("rails.generators.popup.execute.task.error.title"));
    }
  }

  /**
   * False when no module can be found from the context, so the action has nothing to offer outside
   * Rails modules.
   */
  protected boolean hasContributors(@NotNull DataContext dataContext) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    return module != null && RailsFacetUtil.hasRailsSupport(module);
  }

  protected AbstractActionsPopupModel createModel(@NotNull Project project, @NotNull Module module, @NotNull Component component) {
    return new GeneratorsPopupModel(project, module, component);
  }

  /**
   * Shared by checkBeforePerform and warnIfActionCannotBePerformed so both report a missing SDK
   * with the same dialog.
   */
  private static void showNoSdkError() {
    Messages.showErrorDialog(RBundle.message("rails.generators.popup.execute.task.error.sdk.not.set"),
                             RBundle.message("rails.generators.popup.execute.task.error.title"));
  }

}
