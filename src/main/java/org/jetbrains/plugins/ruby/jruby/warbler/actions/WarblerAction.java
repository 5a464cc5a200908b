/*
 * Opens the Warbler dialog for the module of the current data context. The module's Warbler config
 * is read, then combined with the module and data context into one WarblerActionModel, which both
 * the dialog and its controller share before the controller runs. The action is shown and enabled
 * only when the module maps to a Rails app.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.controllers.WarblerDialogController;
import org.jetbrains.plugins.ruby.jruby.warbler.helpers.WarblerConfigHelper;
import org.jetbrains.plugins.ruby.jruby.warbler.model.WarblerActionModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;
import org.jetbrains.plugins.ruby.jruby.warbler.ui.dialog.WarblerDialog;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class WarblerAction extends AnAction {
    @Override
    public void actionPerformed(@NotNull final AnActionEvent event) {
        final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());

        // Relies on update having hidden the action when there is no module; with assertions
        // disabled, a null module is passed on to readConfig.
        assert module != null;

        final WarblerConfigModel config = WarblerConfigHelper.readConfig(module);

        final WarblerActionModel model = new WarblerActionModel(
                module,
                event.getDataContext(),
                config
        );

        final WarblerDialog dialog = new WarblerDialog(model);

        // The controller gets the same model instance the dialog was built from, so both work on
        // the same state.
        final WarblerDialogController controller = new WarblerDialogController(model, dialog);
        controller.run();
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
        // doIfNotNull gives null for a missing module, so both a missing module and a non-Rails
        // module hide the action.
        final RailsApp railsApp = ObjectUtils.doIfNotNull(module, RailsApp::fromModule);

        e.getPresentation().setEnabledAndVisible(railsApp != null);
    }
}
