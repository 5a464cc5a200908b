/*
 * Shared base for IDE actions that run a gem command through bundler on the module of the current
 * context. update shows the action only for a module that has a Ruby SDK and a gemspec.
 * actionPerformed resolves the module and gem app again, takes the target file name from the
 * subclass, and asks for extra arguments in BuildGemDialog. On OK it passes the file name plus
 * arguments to GemRunner.bundle, with the stored action name as the command.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.application.GemApp;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public abstract class GemActionBase extends AnAction {
  /**
   * The command name, e.g. "build" or "push", used both for the bundler call and for the dialog
   * text.
   */
  private final String myAction;

  public GemActionBase(String action) {
    myAction = action;
    getTemplatePresentation().setIcon(RubyIcons.Ruby.Rubygems);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    Module module = RModuleUtil.getInstance().getModule(dataContext);

    final Sdk sdk = (module != null) ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
    GemInfo bundler = GemSearchUtil.findGem(module, sdk, "bundler");
    if (bundler == null) bundler = GemSearchUtil.findGem(module, sdk, "bundler08");

    // Yields null when fromModule does, that is for no module or a non-gem module.
    final VirtualFile gemspec = ObjectUtils.doIfNotNull(GemApp.fromModule(module), GemApp::getGemspecFile);
    // Hides the action entirely rather than just disabling it when any requirement is missing.
    e.getPresentation().setEnabledAndVisible(module != null && sdk != null && gemspec != null);
  }

  @Nullable
  public abstract String getFileName(@NotNull GemApp gemApp);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    Module module = RModuleUtil.getInstance().getModule(dataContext);
    // These checks repeat those in update, and each failure ends the action silently.
    if (module == null) return;

    final GemApp gemApp = GemApp.fromModule(module);
    if (gemApp == null) return;

    final String fileName = getFileName(gemApp);
    if (fileName == null) return;

    BuildGemDialog buildGemDialog = new BuildGemDialog(module, myAction);
    // showAndGet returns true only when the user confirms with OK.
    if (buildGemDialog.showAndGet()) {
      final StringBuilder command = new StringBuilder(fileName);

      final String arguments = buildGemDialog.getAdditionalArguments();
      // With file name "app.gemspec" and arguments "--verbose" the command is "app.gemspec
      // --verbose"; empty arguments leave only the file name.
      if (!arguments.isEmpty()) {
        command.append(" ").append(arguments);
      }

      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      assert sdk != null;

      GemRunner.bundle(module, sdk, null, myAction, null, null, command.toString(), false);
    }
  }
}
