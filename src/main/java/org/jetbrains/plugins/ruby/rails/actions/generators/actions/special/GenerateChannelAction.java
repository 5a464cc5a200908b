/*
 * Generator action for Rails channels. It opens the channel dialog with a module-aware title and
 * validates the name through a `ChannelInputValidator` that carries this action's optional default
 * name. It requires at least one argument token before the generator runs. The dialog's result is
 * whatever elements the validator recorded as created.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions.special;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.text.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GenerateDialogs;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GenerateChannelAction extends SimpleGeneratorAction {
  private final String myDefaultName;

  /**
   * Without a default name, the dialog field starts with no suggested name.
   */
  public GenerateChannelAction(String generatorName) {
    this(generatorName, null);
  }

  public GenerateChannelAction(String generatorName, String defaultName) {
    super(generatorName, RBundle.message("new.generate.channel.text"),
         RBundle.message("new.generate.channel.description"), AllIcons.FileTypes.Config);

    myDefaultName = defaultName;
  }

  @Override
  protected String getGenerateDialogTitle(@Nullable Module module) {
    // In a multi-module project, the title includes the module name so the user can see which
    // module the channel goes into.
    return RModuleUtil.getInstance().isInMultiProject(module) ?
           RBundle.message("new.generate.channel.action.prompt.title.ex", module.getName()) :
           RBundle.message("new.generate.channel.action.prompt.title");
  }

  @Override
  protected String getErrorTitle() {
    return RBundle.message("new.generate.channel.error.title");
  }

  @Override
  protected ChannelInputValidator createValidator(@NotNull Module module, @Nullable PsiDirectory directory) {
    return new ChannelInputValidator(this, module, directory, myDefaultName);
  }

  @Override
  protected void checkArgsBeforeInvoke(@NotNull String generatorArgs, @Nullable PsiDirectory directory) throws IncorrectOperationException {
    // The inherited checks run first, and then the extra check that arguments are present.
    super.checkArgsBeforeInvoke(generatorArgs, directory);
    final StringTokenizer tokenizer = new StringTokenizer(generatorArgs);
    // Text that is empty or only whitespace yields no tokens, so it is refused with an
    // IncorrectOperationException instead of running the generator with no name.
    if (!tokenizer.hasMoreElements()) {
      throw new IncorrectOperationException(RBundle.message("new.generate.common.error.script.arguments.should.be.specified"));
    }
  }

  @Override
  public PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory directory) {
    // One validator instance is shared with the dialog, so the elements it records are the ones
    // returned here.
    ChannelInputValidator validator = createValidator(module, directory);
    GenerateDialogs.showGenerateChannelDialog(module, getGenerateDialogTitle(module), validator);
    return validator.getCreatedElements();
  }
}
