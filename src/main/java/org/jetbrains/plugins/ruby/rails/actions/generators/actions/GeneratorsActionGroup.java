/*
 * Builds the Rails generators menu for the module found in an action's data context. Both
 * getChildren and update first require a module with Rails support. The children come from the
 * module's GeneratorsModuleCache: a disabled placeholder while loading, only the reload action
 * when the cache has no generator list, and otherwise the reload action followed by the cached
 * generator actions. Those generator actions are filtered through the registered configurators
 * unless hidden ones are requested. createGeneratorAction resolves a generator name to a
 * registered bean's action or a plain one.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.actions.generators.ReloadGeneratorsAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GeneratorsActionGroup extends ActionGroup implements DumbAware {
  /**
   * Label for the placeholder entry shown while the cache is still loading generators.
   */
  public static final String LOADING_GENERATORS = RBundle.message("rails.generators.popup.loading.text");

  /**
   * @param e actionEvent, may be null
   * @return array of generator actions
   */
  @NotNull
  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    // A null event yields an empty menu instead of failing on getDataContext.
    if (e == null) return AnAction.EMPTY_ARRAY;
    return getChildren(e.getDataContext(), false);
  }

  @NotNull
  public static AnAction[] getChildren(@NotNull final DataContext dataContext, final boolean includeHidden) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
      return AnAction.EMPTY_ARRAY;
    }

    GeneratorsModuleCache cache = GeneratorsModuleCache.getInstance(module);
    // Checked before reading the generator list, so during loading the menu holds only the single
    // disabled placeholder.
    if (cache.isLoadingGenerators()) {
      return new AnAction[]{new DummyReloadingAction()};
    }
    final AnAction updateGeneratorsAction = ReloadGeneratorsAction.getInstance();
    final String[] generators = cache.getGenerators();
    // The array only gates the menu; the listed actions come from getGeneratorActions, not from
    // these names.
    if (generators == null) {
      return new AnAction[]{updateGeneratorsAction};
    }

    final Collection<AnAction> actions = ContainerUtil.newArrayList();
    // The reload action always comes first, ahead of any generator entry.
    actions.add(updateGeneratorsAction);
    actions.addAll(collectGeneratorsActions(module, includeHidden));
    return actions.toArray(AnAction.EMPTY_ARRAY);
  }

  @NotNull
  public static ArrayList<AnAction> collectGeneratorsActions(Module module, boolean includeHidden) {
    final ArrayList<AnAction> actions = new ArrayList<AnAction>();
    Collection<SimpleGeneratorAction> generatorActions = GeneratorsModuleCache.getInstance(module).getGeneratorActions();
    if (includeHidden) {
      actions.addAll(generatorActions);
    } else {
      // An action is dropped as soon as any configurator extension reports it hidden for this
      // module; the rest are not asked.
      for (SimpleGeneratorAction action : generatorActions) {
        boolean hidden = false;
        for (GeneratorActionConfigurator configurator : GeneratorActionConfigurator.EP_NAME.getExtensions()) {
          if (configurator.isHidden(action, module)) {
            hidden = true;
            break;
          }
        }
        if (!hidden) {
          actions.add(action);
        }
      }
    }
    return actions;
  }

  public void update(@NotNull final AnActionEvent event) {
    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());

    boolean addToMenu = module != null && RailsFacetUtil.hasRailsSupport(module);
    // Short-circuiting keeps getInstance from ever receiving a null module; the group is visible
    // for Rails modules but enabled only once the cache holds a generator list.
    boolean disabled = !addToMenu || GeneratorsModuleCache.getInstance(module).getGenerators() == null;

    event.getPresentation().setVisible(addToMenu);
    event.getPresentation().setEnabled(!disabled);
  }

  public static SimpleGeneratorAction createGeneratorAction(@NotNull String genName) {
    // The first bean in extension order whose id matches wins; with no match a plain
    // SimpleGeneratorAction is built from the name.
    for (GeneratorActionBean bean : GeneratorActionBean.EP_NAME.getExtensionList()) {
      if (bean.id.equals(genName)) {
        return bean.getAction();

      }
    }

    return new SimpleGeneratorAction(genName);
  }

  public static class DummyReloadingAction extends AnAction {
    /**
     * Private, so instances come only from getChildren while loading.
     */
    private DummyReloadingAction() {
      super(LOADING_GENERATORS);
    }

    public void actionPerformed(@NotNull final AnActionEvent e) {
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Kept disabled, matching the empty actionPerformed, so the entry is informational only.
      e.getPresentation().setEnabled(false);
    }
  }
}
