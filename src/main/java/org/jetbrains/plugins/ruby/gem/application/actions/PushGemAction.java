/*
 * Pushes the built .gem file with the highest version found in the module's content roots. It
 * keeps the base visibility rules and additionally disables the action while no built gem exists.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.BuiltGem;
import org.jetbrains.plugins.ruby.gem.application.GemApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class PushGemAction extends GemActionBase {
  public PushGemAction() {
    super("push");
  }

  @Override
  public String getFileName(@NotNull GemApp gemApp) {
    final BuiltGem gem = gemApp.findLastBuiltGem();
    // Returns the full file name with extension, e.g. "app-1.2.0.gem".
    return gem != null ? gem.getBuiltGemFile().getName() : null;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The base call may already hide the action; the check below can only disable it further.
    super.update(e);
    final DataContext dataContext = e.getDataContext();
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    final GemApp gemApp = GemApp.fromModule(module);
    if (gemApp != null) {
      final BuiltGem builtGem = gemApp.findLastBuiltGem();
      // Leaves the action visible but disabled, so it shows up yet cannot run until a .gem file
      // has been built.
      e.getPresentation().setEnabled(builtGem != null);
    }
  }
}
