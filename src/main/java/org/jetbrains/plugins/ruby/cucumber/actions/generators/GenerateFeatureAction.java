/*
 * Action that generates a Cucumber feature through the shared generator dialog. The constructors
 * supply the bundled name and description when no action name is given. invokeDialog builds a
 * validator, shows a GenerateFeaturePanel in the generic generate dialog, and returns the elements
 * that validator recorded. The validator's checkInput rejects empty arguments with an error dialog
 * before generation can proceed.
 */
package org.jetbrains.plugins.ruby.cucumber.actions.generators;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import icons.CucumberIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GenerateFeatureAction extends SimpleGeneratorAction {

    public GenerateFeatureAction(String generatorName) {
        this(null, generatorName);
    }

    public GenerateFeatureAction(String actName, String generatorName) {
        // A null actName falls back to the bundled feature action name, while the description is
        // always the bundled one.
        super(generatorName,
                actName != null ? actName : RBundle.message("new.generate.feature.name"),
                RBundle.message("new.generate.feature.description"),
                CucumberIcons.Cucumber);
    }

    @Override
    protected String getGenerateDialogTitle(@Nullable final Module module) {
        // Inside a multi-project, the title includes the module's name so the user can tell which
        // module the feature is generated in.
        if (RModuleUtil.getInstance().isInMultiProject(module)) {
            return RBundle.message("new.generate.feature.action.prompt.title.ex", module.getName());
        } else {
            return RBundle.message("new.generate.feature.action.prompt.title");
        }
    }

    @Override
    protected String getErrorTitle() {
        return RBundle.message("new.generate.feature.error.title");
    }


    @Override
    protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory dir) {
        SimpleGeneratorInputValidator v = createValidator(module, dir);
        // The panel is built from the module's project, so it works with project-level data rather
        // than only this module's.
        GenerateFeaturePanel contentPanel = new GenerateFeaturePanel(module.getProject());
        // The validator is passed into the dialog, and its created elements are read after the
        // dialog returns.
        GenerateDialogs.showGenerateDialog(module, getGenerateDialogTitle(module),
                contentPanel, v);

        return v.getCreatedElements();
    }

    @Override
    protected SimpleGeneratorInputValidator createValidator(@NotNull final Module module,
                                                                   @Nullable final PsiDirectory directory) {
        return new SimpleGeneratorInputValidator(this, module, directory) {
            @Override
            public boolean checkInput(String dataToValidate) {
                // StringUtil.isEmpty treats both null and "" as empty, and either one shows an
                // error and returns false; whitespace-only input such as " " is not empty and
                // passes.
                if (StringUtil.isEmpty(dataToValidate)) {
                    showErrorDialog(RBundle.message("new.generate.common.error.script.arguments.should.be.specified"));
                    return false;
                }
                return true;
            }
        };
    }
}
