/*
 * Base action for Ruby script operations that runs the subclass's doActionPerformed only after the
 * event's data context yields a module with a Ruby SDK. When the module is missing it shows an
 * error dialog, and when the SDK is missing it offers to open the module settings. The wording of
 * both messages depends on whether the IDE is RubyMine. update keeps the action visible and
 * enabled in RubyMine, and elsewhere shows it only when the context module has a Ruby SDK.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ui.configuration.ProjectSettingsService;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.PlatformUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * base class for all actions performing query or other operations on ruby script
 */
public abstract class RubyScriptAction extends AnAction {

  /**
   * Called only after checkPrerequisites returns true, so implementations can rely on a module
   * with a Ruby SDK being present in the event's context.
   */
  protected abstract void doActionPerformed(@NotNull AnActionEvent anActionEvent);

  protected RubyScriptAction() {
    this((Icon)null);
  }

  protected RubyScriptAction(@Nullable Icon icon) {
    getTemplatePresentation().setIcon(icon);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
    if (!checkPrerequisites(anActionEvent)) return; // error message already displayed

    doActionPerformed(anActionEvent);
  }

  /**
   * The module is checked before the SDK so the SDK lookup only runs for a found module; each
   * failure shows its own dialog and returns false, which stops actionPerformed.
   */
  protected boolean checkPrerequisites(AnActionEvent anActionEvent) {
    DataContext ctx = anActionEvent.getDataContext();
    Project p = (Project)ctx.getData(CommonDataKeys.PROJECT.getName());
    Module m = RModuleUtil.getInstance().getModule(ctx);
    if (m == null) {
      final String msg = choseMsgForCurrentBundle(
          RBundle.message("actions.types.ruby.script.errors.no.module.in.context.rubymine"),
          RBundle.message("actions.types.ruby.script.errors.no.module.in.context.ruby.plugin"));
      Messages.showErrorDialog(p, msg, getErrorTitle());
      return false;
    }

    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(m);
    if (sdk == null) {
      final String msg = choseMsgForCurrentBundle(
          RBundle.message("actions.types.ruby.script.errors.no.sdk.in.context.rubymine"),
          RBundle.message("actions.types.ruby.script.errors.no.sdk.in.context.ruby.plugin"));
      // Answering Yes opens the settings of the module lacking an SDK so one can be assigned, but
      // either answer returns false, so the action does not run on this invocation.
      if (Messages.showYesNoDialog(p, msg, getErrorTitle(), Messages.getErrorIcon()) == Messages.YES) {
        ProjectSettingsService.getInstance(m.getProject()).openModuleSettings(m);
      }
      return false;
    }
    return true;
  }

  protected static String choseMsgForCurrentBundle(@NotNull String msgRubyMine, @NotNull String msgRubyPlugin) {
    return PlatformUtils.isRubyMine() ? msgRubyMine : msgRubyPlugin;
  }

  protected static String getErrorTitle() {
    return RBundle.message("actions.types.ruby.script.errors.execution.error.title");
  }

  @Override
  public void update(@NotNull AnActionEvent anActionEvent) {
    setEnableAndVisibilityFlags(anActionEvent);
  }

  /**
   * Static so other code can apply the same visibility rule; both flags always take the same
   * value.
   */
  public static void setEnableAndVisibilityFlags(AnActionEvent anActionEvent) {
    boolean enabledAndVisible = true;

    // in RubyMine show always, in 'IDEAs' - only if there's ruby sdk available in current module context
    if (!PlatformUtils.isRubyMine()) {
      Module m = RModuleUtil.getInstance().getModule(anActionEvent.getDataContext());
      // Outside RubyMine the action is hidden and disabled whenever no SDK is found for the
      // context module, including when the context has no module.
      Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(m);
      enabledAndVisible = sdk != null;
    }

    anActionEvent.getPresentation().setVisible(enabledAndVisible);
    anActionEvent.getPresentation().setEnabled(enabledAndVisible);
  }
}
