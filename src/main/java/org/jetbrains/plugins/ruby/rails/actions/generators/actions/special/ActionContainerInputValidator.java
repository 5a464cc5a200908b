/*
 * Checks a name typed for a generated entity such as a controller or channel. A name passes only
 * if it is in underscored form and comes back unchanged after converting it to camel case and back
 * to underscores. On the first failed check an error dialog is shown and false is returned. The
 * entity name is used only to fill in the error messages. The default name and relative path are
 * exposed for callers, and this base class has no relative path.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorInputValidator;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ActionContainerInputValidator extends SimpleGeneratorInputValidator {
  private final String myEntityName;
  private final String myDefaultName;

  public ActionContainerInputValidator(@NotNull String entityName,
                                @NotNull SimpleGeneratorAction generatorAction,
                                @NotNull Module module,
                                @Nullable PsiDirectory directory,
                                @Nullable String defaultName) {
    super(generatorAction, module, directory);
    myEntityName = entityName;
    myDefaultName = defaultName;
  }

  @Override
  public boolean checkInput(@NotNull String controllerName) {

    // The first check rejects names that are not underscored. The message takes both the rejected
    // name and the entity kind.
    if (!NamingConventions.isInUnderscoredCaseExt(controllerName)) {
      showErrorDialog(RBundle.message("new.generate.entity.error.name.not.valid", controllerName, myEntityName));
      return false;
    }

    // A round trip that changes the name means the generated class name would not map back to the
    // same file name, so such names are refused.
    String convertedName = NamingConventions.toUnderscoreCase(NamingConventions.toCamelCase(controllerName));
    if (!controllerName.equals(convertedName)) {
      showErrorDialog(RBundle.message("new.generate.entity.error.name.asymmetrical.coversion", controllerName));
      return false;
    }

    return true;
  }

  public String getEntityName() {
    return myEntityName;
  }

  public String getDefaultName() {
    return myDefaultName;
  }

  @Nullable
  public String getRelativePath() {
    // Subclasses that know a target folder override this; null means no relative path.
    return null;
  }
}
