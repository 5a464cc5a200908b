/*
 * Opens a searchable list of actions from a group the subclass chooses, for the module in the
 * current context, and runs the action picked. Both entry points, gotoActionPerformed and
 * actionPerformed, resolve the project, the context component and the module, let
 * checkBeforePerform veto, and then call createAndShowPopup. That method builds the subclass model
 * and updates its action group with a data context pinned to that project and module. It then
 * shows either the Run Anything popup, when the experiment flag is on, or a ChooseByNamePopup. The
 * text last typed is stored under getSearchMackProperty and prefills the next search.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.actions.GotoActionBase;
import com.intellij.ide.actions.runAnything.RunAnythingManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.awt.Component;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public abstract class AbstractActionsPopupAction extends GotoActionBase {

  /**
   * Builds a new model each time a popup is about to be shown; createAndShowPopup calls it once
   * per show.
   */
  protected abstract AbstractActionsPopupModel createModel(@NotNull final Project project,
                                                           @NotNull final Module module,
                                                           @NotNull final Component component);

  /**
   * Key under which the last search text is saved and read back; it prefills the ChooseByNamePopup
   * and is appended to the Run Anything command.
   */
  @Nullable
  protected abstract String getSearchMackProperty();

  /**
   * Prefix of the Run Anything command; createAndShowPopup adds a space after it.
   */
  @NotNull
  protected abstract String getCommand();

  /**
   * Called when the chosen action's last update reports that it cannot run now.
   */
  protected abstract void warnIfActionCannotBePerformed(@NotNull DataContext context);

  /**
   * Returning false stops both entry points before any model or popup is built.
   */
  protected abstract boolean checkBeforePerform(@NotNull DataContext context);

  /**
   * When non-null, recorded as used every time gotoActionPerformed runs, even when no popup
   * follows.
   */
  @Nullable
  protected abstract String getFeatureId();

  protected AbstractActionsPopupAction(@Nullable Icon icon) {
    getTemplatePresentation().setIcon(icon);
  }

  @Override
  public void gotoActionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);

    String id = getFeatureId();
    if (id != null) {
      FeatureUsageTracker.getInstance().triggerFeatureUsed(id);
    }

    // Each early exit resets the inherited myInAction, which otherwise only the popup's onClose
    // resets; with no popup shown, nothing else here would clear it.
    if (project == null || component == null) {
      myInAction = null;
      return;
    }

    // The module comes from the context or, failing that, from the project's Ruby-enabled module;
    // see getModule.
    final Module module = getModule(e.getDataContext());
    if (module == null) {
      myInAction = null;
      return;
    }

    if (checkBeforePerform(e.getDataContext())) {
      createAndShowPopup(e, project, module, component);
    }
    else {
      myInAction = null;
    }
  }

  public void update(@NotNull final AnActionEvent event) {
    // Shown and enabled only when hasContributors, inherited from GotoActionBase, reports
    // something for this context.
    event.getPresentation().setEnabledAndVisible(hasContributors(event.getDataContext()));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {

    // With the experiment off, handling goes to the base class. With it on, this path opens the
    // popup directly and, unlike gotoActionPerformed, neither records feature usage nor resets
    // myInAction.
    if (!Experiments.getInstance().isFeatureEnabled("ruby.actions.in.run.anything.popup")) {
      super.actionPerformed(e);
      return;
    }

    final Project project = e.getData(CommonDataKeys.PROJECT);
    final Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);

    final Module module = getModule(e.getDataContext());
    if (project == null || component == null || module == null) {
      return;
    }

    if (checkBeforePerform(e.getDataContext())) {
      createAndShowPopup(e, project, module, component);
    }
  }

  protected void createAndShowPopup(@NotNull final AnActionEvent e,
                                    @NotNull final Project project,
                                    @NotNull final Module module,
                                    @NotNull final Component component) {
    final PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();

    final AbstractActionsPopupModel model = createModel(project, module, component);
    // The group is updated before showing so its children see the pinned project and module; a
    // copied event is used so the caller's presentation is not written to.
    model.updateBeforeShow(createFakeEvent(e, AbstractActionsPopupModel.createDataContextForComponent(component, project, module)));
    if (Experiments.getInstance().isFeatureEnabled("ruby.actions.in.run.anything.popup")) {
      String value = propertiesComponent.getValue(getSearchMackProperty());
      // Example: command "cmd" with saved text "db" gives "cmd db"; with nothing saved it stays
      // "cmd " with the trailing space.
      String command = getCommand() + " ";
      if (value != null) {
        command += value;
      }
      RunAnythingManager.getInstance(project).show(command, false, e);
      return;
    }

    // The saved search text becomes the popup's initial filter.
    final ChooseByNamePopup popup = ChooseByNamePopup.createPopup(project,
                                                                  model,
                                                                  getPsiContext(e),
                                                                  propertiesComponent.getValue(getSearchMackProperty()));
    if (model.setShowAllItemsForEmptyPattern()) {
      popup.setShowListForEmptyPattern(true);
    }

    final ChooseByNamePopupComponent.Callback callback = new ChooseByNamePopupComponent.Callback() {
      @Override
      public void onClose() {
        // Clears myInAction only when it still names this action's class, leaving a value that
        // names another class alone.
        if (AbstractActionsPopupAction.this.getClass().equals(myInAction)) {
          myInAction = null;
        }
      }

      @Override
      public void elementChosen(final Object element) {
        AnAction action = (AnAction)element;
        if (action != null) {
          // The entered text is saved only when an action is chosen, so closing without a choice
          // keeps the earlier text.
          propertiesComponent.setValue(getSearchMackProperty(), popup.getEnteredText());
          AnActionEvent
            event = createFakeEvent(e, AbstractActionsPopupModel.createDataContextForComponent(component, project, module));
          // A fresh event is built for the chosen action; lastUpdateAndCheckDumb runs its update
          // and returns whether it may run now, taking indexing state into account, and only then
          // is it performed.
          if (ActionUtil.lastUpdateAndCheckDumb(action, event, true)) {
            ActionUtil.performActionDumbAware(action, event);
          }
          else {
            warnIfActionCannotBePerformed(event.getDataContext());
          }
        }
      }
    };
    popup.invoke(callback, ModalityState.current(), false);
  }

  /**
   * Copies the input event, place and modifiers from the source event but uses the given data
   * context and a new Presentation, so another action's update does not write into the original
   * event's presentation.
   */
  private static AnActionEvent createFakeEvent(AnActionEvent e, DataContext dataContext) {
    return new AnActionEvent(e.getInputEvent(),
                             dataContext,
                             e.getPlace(),
                             new Presentation(),
                             ActionManager.getInstance(),
                             e.getModifiers());
  }

  @Nullable
  protected Sdk getSdk(@NotNull final DataContext dataContext) {
    // Uses the same module lookup as the popup, so it falls back to the project's Ruby-enabled
    // module when the context has no module.
    return RModuleUtil.getInstance().findRubySdkForModule(getModule(dataContext));
  }

  @Nullable
  protected Module getModule(@NotNull final DataContext dataContext) {
    // A module in the context wins; otherwise the project's module with Ruby support is used, and
    // null is returned when there is no project either.
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    if (module != null) {
      return module;
    }
    else {
      final Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) {
        return null;
      }
      return RModuleUtil.getInstance().getModuleWithRubySupport(project);
    }
  }
}
