/*
 * Quick fix that runs the bundler install action for the module, installing the bundler gem first
 * when the module's SDK lacks it. The action is looked up by id and invoked with a data context
 * holding only the module. It runs only if its update step leaves it enabled and visible. The fix
 * is not started in a write action because the gem install runs in the background.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RunBundlerInstallQuickFix implements LocalQuickFix {
  private final Module myModule;

  public RunBundlerInstallQuickFix(Module module) {
    myModule = module;
  }

  @NotNull
  @Override
  public String getName() {
    return RBundle.message("gems.inspection.install.using.bundler");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("gems.inspection.install.using.bundler");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    executeInstallAction();
  }

  @Override
  public boolean startInWriteAction() {
    // False keeps applyFix outside a write action, so the background install and the action
    // invocation are not wrapped in one.
    return false;
  }

  private void executeInstallAction() {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);
    final GemInfo gem = GemSearchUtil.findGem(myModule, sdk, "bundler");
    // The install step is deferred in a Runnable so it can run either at once or as the callback
    // after bundler has been installed.
    final Runnable bundleInstall = () -> {
      final AnAction action = ActionManager.getInstance().getAction("org.jetbrains.plugins.ruby.gem.bundler.actions.RunBundlerInstallAction");
      // The event's data context carries only the module, under the MODULE key.
      DataContext dataContext = SimpleDataContext.getSimpleContext(LangDataKeys.MODULE.getName(), myModule);
      AnActionEvent event = AnActionEvent.createFromAnAction(
        action,
        null,
        "unknown",
        dataContext);
      // The update steps run before actionPerformed. If they leave the presentation disabled or
      // hidden, the fix silently does nothing.
      action.beforeActionPerformedUpdate(event);
      action.update(event);
      if (event.getPresentation().isEnabled() && event.getPresentation().isVisible()) {
        action.actionPerformed(event);
      }
    };

    // Bundler is installed first only when it was not found and an SDK is known, and the action
    // then runs unless the module was disposed meanwhile. If bundler was found, or the SDK is
    // null, the action runs at once.
    if (gem == null && sdk !=null) {
      final Map<GemDependency, String> errors = new HashMap<>();
      GemInstallUtil.installAndAddGemsInBackground(
        sdk,
        myModule,
        GemCompatibilityUtil.createDependency(sdk, "bundler"),
        true,
        false, () -> {
          if (myModule.isDisposed()) return;
          bundleInstall.run();
        }, errors
      );
    } else {
      bundleInstall.run();
    }
  }
}
