/*
 * Validates controller names with the shared rules, uses "Controller" in messages, and has no
 * default name. When a directory was chosen, it also derives the controller folder path relative
 * to the module.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;

public class ControllerInputValidator extends ActionContainerInputValidator {

  public ControllerInputValidator(@NotNull SimpleGeneratorAction generatorAction,
                                  @NotNull Module module,
                                  @Nullable PsiDirectory directory) {

    super("Controller", generatorAction, module, directory, null);
  }

  @Override
  public String getRelativePath() {
    // With no selected directory, there is no folder to place the controller under.
    if (myDirectory == null) {
      return null;
    }
    String url = myDirectory.getVirtualFile().getUrl();
    // Maps the directory URL to its matching controller directory. A null result means it lies
    // outside one, so no relative path is given.
    String path = ControllersConventions.getControllerCorrespondingDir(url, myModule);
    if (path == null) {
      return null;
    }
    return ControllersConventions.getRelativePathOfControllerFolder(path, myModule);
  }
}
