/*
 * Action that sets up Cucumber support in a module through a generator dialog. invokeDialog
 * creates a validator, hands it to the static dialog helper, and then returns whatever elements
 * that validator recorded as created. The helper shows an InitCucumberSupportDialog only in an
 * interactive session; in unit-test or headless mode it skips the UI and reports the OK exit code.
 */
package org.jetbrains.plugins.ruby.cucumber.actions.generators;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import icons.CucumberIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.BaseConfigureSupportAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;

public class ConfigureCucumberSupportAction extends BaseConfigureSupportAction{

    public ConfigureCucumberSupportAction(String generatorName) {
        // Passes a null action name to the two-argument constructor, leaving the base class to
        // handle it.
        this(null, generatorName);
    }

    public ConfigureCucumberSupportAction(String actName, String generatorName) {
        super(  actName,
                generatorName,
                RBundle.message("new.generate.cucumber.name"),
                CucumberIcons.Cucumber);
    }

    @Override
    protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory dir) {
        // The same validator instance goes to the dialog and is read afterwards, so the created
        // elements are collected through it.
        SimpleGeneratorInputValidator v = createValidator(module, dir);
        showInitCucumberSupportDialog(module, getGenerateDialogTitle(module), v);

        // The dialog's exit code is ignored here; the result is only what the validator gathered
        // during the dialog.
        return v.getCreatedElements();
    }


    //In tests it returns DialogWrapper.OK_EXIT_CODE
    public static int showInitCucumberSupportDialog(Module module, String title,
                                               SimpleGeneratorInputValidator validator) {
        final Application app = ApplicationManager.getApplication();

        // Either condition alone skips the dialog, so no window is built where none can be shown.
        if (!app.isUnitTestMode() && !app.isHeadlessEnvironment()) {
            GenerateDialogs.GenerateDialog dialog = new InitCucumberSupportDialog(module, title, validator);
            dialog.show();

            // Returns the user's choice, such as OK or cancel, from the shown dialog.
            return dialog.getExitCode();
        } else {
            // Without a UI, the helper reports OK so callers go on as if the user confirmed.
            return DialogWrapper.OK_EXIT_CODE;
        }
    }
}
