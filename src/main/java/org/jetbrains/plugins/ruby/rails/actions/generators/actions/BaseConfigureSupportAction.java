package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Runs a generator that sets up a framework's support in an application (such as "rspec:install"):
 * it takes no arguments, so the dialog only asks to go ahead.
 */
public class BaseConfigureSupportAction extends SimpleGeneratorAction {
  @NotNull private final String myFrameworkName;

  /**
   * @param actionName    the action's text, or null for "Configure ... Support" with the framework's name
   * @param generatorName the generator that sets the support up
   * @param frameworkName the framework's name as shown to the user
   */
  public BaseConfigureSupportAction(@Nullable String actionName, @NotNull String generatorName, @NotNull String frameworkName,
                                    @Nullable Icon icon) {
    // Without an action name, frameworkName "RSpec" and generator "rspec:install" give the text
    // "Configure RSpec Support" and the description "Runs the 'rspec:install' generator to set up
    // RSpec".
    super(generatorName, actionName != null ? actionName : "Configure " + frameworkName + " Support",
          "Runs the '" + generatorName + "' generator to set up " + frameworkName, icon);
    myFrameworkName = frameworkName;
  }

  @Override
  protected String getGenerateDialogTitle(@Nullable Module module) {
    final String title = "Configure " + myFrameworkName + " Support";
    // In a project with several modules, the module's name is added, such as "Configure RSpec
    // Support in blog".
    return module != null && RModuleUtil.getInstance().isInMultiProject(module) ? title + " in " + module.getName() : title;
  }

  @Override
  protected String getErrorTitle() {
    return "Cannot Configure " + myFrameworkName + " Support";
  }

  @Override
  protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory directory) {
    final SimpleGeneratorInputValidator validator = createValidator(module, directory);
    // The dialog has no panel, so the validator checks an empty string and the generator gets
    // empty arguments.
    new GenerateDialogs.GenerateDialog(module, getGenerateDialogTitle(module), validator).show();
    // The result comes from the validator, not from the dialog's exit code.
    return validator.getCreatedElements();
  }
}
