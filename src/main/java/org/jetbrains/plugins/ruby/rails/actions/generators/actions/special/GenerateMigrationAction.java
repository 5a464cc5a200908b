/*
 * Runs the migration generator from a dialog and requires a migration name before anything runs.
 * invokeDialog shows, through GenerateDialogs, a GenerateModelPanel whose only change is its
 * label, together with the validator from createValidator. That validator runs the generator when
 * the dialog closes. The returned elements stay empty unless its canClose succeeded.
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
 * Runs the migration generator: a migration's name, then the columns it adds or removes
 * ("AddAgeToUsers age:integer").
 */
public class GenerateMigrationAction extends SimpleGeneratorAction {
  public GenerateMigrationAction(@NotNull String generatorName) {
    // Text, description and icon are fixed; only the generator's name comes from the caller.
    super(generatorName, "Migration", "Generates a database migration", AllIcons.FileTypes.Config);
  }

  @Override
  protected String getGenerateDialogTitle(@Nullable Module module) {
    // The module's name is added only when RModuleUtil reports the module as part of a
    // multi-project setup.
    return module != null && RModuleUtil.getInstance().isInMultiProject(module) ? "Generate Migration in " + module.getName()
                                                                               : "Generate Migration";
  }

  @Override
  protected String getErrorTitle() {
    return "Cannot Generate Migration";
  }

  @Override
  protected void checkArgsBeforeInvoke(@NotNull String generatorArgs, @Nullable PsiDirectory directory) throws IncorrectOperationException {
    // The one-line check runs first, so multi-line input reports that error even when a name is
    // present.
    super.checkArgsBeforeInvoke(generatorArgs, directory);
    // Whitespace-only input such as "   " is refused here, before any process starts.
    if (generatorArgs.trim().isEmpty()) {
      throw new IncorrectOperationException("The migration's name should be specified");
    }
  }

  @Override
  protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory directory) {
    final SimpleGeneratorInputValidator validator = createValidator(module, directory);
    // The model's panel is reused; its getDataToValidate yields the first typed word, which here
    // is the migration's name.
    final GenerateModelPanel panel = new GenerateModelPanel(module.getProject()) {
      @Override
      protected String getGeneratorsArgsLabelText() {
        return "Migration name and columns:";
      }
    };
    GenerateDialogs.showGenerateDialog(module, getGenerateDialogTitle(module), panel, validator);
    return validator.getCreatedElements();
  }
}
