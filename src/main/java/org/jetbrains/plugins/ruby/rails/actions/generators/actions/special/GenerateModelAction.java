/*
 * Runs the model generator from a dialog built on a GenerateModelPanel, and refuses empty input.
 * invokeDialog passes the title, a fresh panel from createModelPanel and the validator from
 * createValidator to GenerateDialogs. The validator runs the generator when the dialog closes and
 * holds what it created. Subclasses can supply another panel by overriding createModelPanel.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Runs the model generator through a dialog where the model's name and attributes are typed.
 */
public class GenerateModelAction extends SimpleGeneratorAction {
  public GenerateModelAction(@NotNull String generatorName) {
    // Text, description and icon are fixed; only the generator's name comes from the caller.
    super(generatorName, "Model", "Generates an ActiveRecord model with its migration", AllIcons.Nodes.ModelClass);
  }

  @Override
  protected String getGenerateDialogTitle(@Nullable Module module) {
    // The module's name is added only when RModuleUtil reports the module as part of a
    // multi-project setup.
    return module != null && RModuleUtil.getInstance().isInMultiProject(module) ? "Generate Model in " + module.getName()
                                                                               : "Generate Model";
  }

  @Override
  protected String getErrorTitle() {
    return "Cannot Generate Model";
  }

  /**
   * @return the panel the dialog shows; a new one each time
   */
  protected GenerateModelPanel createModelPanel(Module module) {
    return new GenerateModelPanel(module.getProject());
  }

  @Override
  protected void checkArgsBeforeInvoke(@NotNull String generatorArgs, @Nullable PsiDirectory directory) throws IncorrectOperationException {
    // The superclass check runs first, so input that spans several lines is refused before the
    // name check.
    super.checkArgsBeforeInvoke(generatorArgs, directory);
    // Input of only spaces or tabs counts as no name. It is refused before the generator is
    // started.
    if (generatorArgs.trim().isEmpty()) {
      throw new IncorrectOperationException("The model's name should be specified");
    }
  }

  @Override
  protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory directory) {
    final SimpleGeneratorInputValidator validator = createValidator(module, directory);
    // Elements remain empty unless the validator's canClose succeeded while the dialog was shown.
    GenerateDialogs.showGenerateDialog(module, getGenerateDialogTitle(module), createModelPanel(module), validator);
    return validator.getCreatedElements();
  }
}
