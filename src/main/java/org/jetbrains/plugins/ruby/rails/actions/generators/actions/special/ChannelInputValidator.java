/*
 * Validates channel names with the shared underscored-name rules, using "Channel" in error
 * messages and passing through an optional default name.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;

public class ChannelInputValidator extends ActionContainerInputValidator {

  public ChannelInputValidator(@NotNull SimpleGeneratorAction generatorAction, @NotNull Module module, @Nullable PsiDirectory directory,
                               @Nullable String defaultName) {
    super("Channel", generatorAction, module, directory, defaultName);
  }
}
