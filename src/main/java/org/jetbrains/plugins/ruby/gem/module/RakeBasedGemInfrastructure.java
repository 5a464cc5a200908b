/*
 * Installs gems by running a rake action named by the subclass, with the id "rake:" plus the task
 * name, in the context of the module. If that action exists, a missing "rails" gem is installed
 * first and the task runs after it. If it doesn't, every missing gem is installed the ordinary
 * way.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.plugins.ruby.gem.GemDependency;

public abstract class RakeBasedGemInfrastructure extends GemInfrastructure {

  @Override
  protected void runInstall(final Module module,
                            final Sdk sdk,
                            final Collection<GemDependency> missingGems,
                            final Runnable callback) {
    // Null when no action is registered under that id, which leads to the plain install at the
    // else branch.
    final AnAction action = ActionManager.getInstance().getAction("rake:" + getRakeTaskName());

    if (action != null) {

      // Only the first gem named "rails" is installed beforehand. For example, with rails and
      // rspec missing, only rails is installed, then the task runs, then the caller's callback.
      for (GemDependency dep : missingGems) {
        if ("rails".equals(dep.getName())) {
          final Runnable rakeCallback = () -> {
            runRakeTask(action, module);
            callback.run();
          };

          super.runInstall(module, sdk, Collections.singleton(dep), rakeCallback);
          return;
        }
      }

      // Nothing to install beforehand, so the task runs immediately and the callback follows it.
      runRakeTask(action, module);
      callback.run();
    }
    else {
      super.runInstall(module, sdk, missingGems, callback);
    }
  }

  protected abstract String getRakeTaskName();

  private static void runRakeTask(final AnAction action, final Module module) {
    final DataContext defaultContext = DataManager.getInstance().getDataContextFromFocus().getResult();
    // Puts the module on top of the focused context, so the rake action acts on this module rather
    // than on whatever has focus.
    final DataContext context = SimpleDataContext.getSimpleContext(LangDataKeys.MODULE.getName(), module, defaultContext);
    final AnActionEvent e = AnActionEvent.createFromAnAction(action, null, "unknown", context);

    action.beforeActionPerformedUpdate(e);
    action.update(e);
    // If the update leaves the action disabled or hidden, the task is skipped without notice, yet
    // the caller's callback still runs.
    if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
      action.actionPerformed(e);
    }
  }
}
