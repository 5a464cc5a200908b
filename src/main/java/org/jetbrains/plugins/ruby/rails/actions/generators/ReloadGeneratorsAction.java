/*
 * A menu action that lists the current module's generators again. It is enabled only for a module
 * with Rails support.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

/**
 * Lists the generators of the module's application again.
 */
public class ReloadGeneratorsAction extends AnAction {
  /**
   * One shared instance: the constructor is private, so callers go through getInstance.
   */
  private static final ReloadGeneratorsAction INSTANCE = new ReloadGeneratorsAction();

  @NotNull
  public static ReloadGeneratorsAction getInstance() {
    return INSTANCE;
  }

  private ReloadGeneratorsAction() {
    super("Reload Generators", "List the application's generators again", null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    e.getPresentation().setEnabled(module != null && RailsFacetUtil.hasRailsSupport(module));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    // The module check is repeated here so that a context without a Rails module does nothing.
    // getSdk gives null for a module without an SDK, and that null is passed on to the cache.
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return;
    GeneratorsModuleCache.getInstance(module).reloadGenerators(true, ModuleRootManager.getInstance(module).getSdk(), false);
  }
}
