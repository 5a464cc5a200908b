package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the arguments typed for a generator and, when the dialog closes with them, runs the generator and keeps
 * what it created.
 */
public class SimpleGeneratorInputValidator implements InputValidator {
  @NotNull protected final SimpleGeneratorAction myGeneratorAction;
  @NotNull protected final Module myModule;
  @Nullable protected final PsiDirectory myDirectory;
  /**
   * This stays empty until canClose succeeds, so a cancelled dialog yields no elements.
   */
  @NotNull private PsiElement[] myCreatedElements = PsiElement.EMPTY_ARRAY;
  /**
   * It must be set before the dialog closes, because canClose reads it when running the generator.
   */
  @Nullable private String myEnvironment;

  public SimpleGeneratorInputValidator(@NotNull SimpleGeneratorAction generatorAction, @NotNull Module module,
                                       @Nullable PsiDirectory directory) {
    myGeneratorAction = generatorAction;
    myModule = module;
    myDirectory = directory;
  }

  @Override
  public boolean checkInput(String inputString) {
    // Any input enables OK. The real checks happen in canClose, where their message can be shown.
    return true;
  }

  /**
   * Runs the generator with the arguments; a failure is shown and keeps the dialog open.
   */
  @Override
  public boolean canClose(String inputString) {
    // Null input is treated as empty text, which the model and migration checks refuse.
    String args = inputString != null ? inputString : "";
    try {
      myGeneratorAction.checkArgsBeforeInvoke(args, myDirectory);
      // The generator runs here and is waited for, so the dialog stays open until the process
      // ends.
      myCreatedElements = myGeneratorAction.invokeAction(args, myEnvironment, myModule);
      return true;
    }
    catch (IncorrectOperationException e) {
      showErrorDialog(e.getMessage());
      return false;
    }
  }

  /**
   * @param environment the Rails environment to run the generator in, or null for the default one
   */
  public void setEnvironment(@Nullable String environment) {
    myEnvironment = environment;
  }

  protected void showErrorDialog(String message) {
    Messages.showErrorDialog(myModule.getProject(), message, myGeneratorAction.getErrorTitle());
  }

  /**
   * @return what the generator created, after the dialog closed
   */
  @NotNull
  public PsiElement[] getCreatedElements() {
    return myCreatedElements;
  }
}
