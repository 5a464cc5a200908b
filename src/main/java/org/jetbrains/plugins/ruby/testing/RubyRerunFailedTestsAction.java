/*
 * Base for the rerun-failed-tests actions of the Ruby test frameworks; subclasses name the
 * configuration type they produce. getFailuresFilter narrows failures to tests whose location
 * resolves in project scope. It accepts nothing when there is no model, the run is not a Ruby
 * configuration, or no test configuration can be derived. getNewTestRunConfiguration clones the
 * current test configuration, or asks configuration producers for one using a data context built
 * for the project base directory. RubyRunProfile exposes the wrapped configuration's modules.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.Filter;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;

public abstract class RubyRerunFailedTestsAction extends AbstractRerunFailedTestsAction {
  protected RubyRerunFailedTestsAction(@NotNull final ComponentContainer componentContainer) {
    super(componentContainer);
  }

  @NotNull
  protected abstract ConfigurationType getConfigurationType();

  @Override
  protected Filter<?> getFailuresFilter() {
    final TestFrameworkRunningModel model = getModel();
    if (model == null) {
      // NO_FILTER accepts every test, so its negation accepts none, leaving nothing to rerun.
      return Filter.NO_FILTER.not();
    }
    final RunProfile configuration = model.getProperties().getConfiguration();

    if (!(configuration instanceof AbstractRubyRunConfigurationParams)) {
      return Filter.NO_FILTER.not();
    }

    // A Ruby configuration that is not itself a test run is usable only if a default test
    // configuration of this action's type can be produced from context.
    if (!(configuration instanceof AbstractTestRunConfiguration) && createDefaultTestRunConfiguration() == null) {
      return Filter.NO_FILTER.not();
    }

    final Project project = myConsoleProperties.getProject();

    // Failed tests whose location cannot be found within project scope are excluded from the
    // rerun.
    return super.getFailuresFilter().and(new Filter<AbstractTestProxy>() {
      @Override
      public boolean shouldAccept(final AbstractTestProxy test) {
        return test.getLocation(project, GlobalSearchScope.projectScope(project)) != null;
      }
    });
  }

  @NotNull
  private DataContext createDataContext(@NotNull Project project) {
    final PsiManager manager = PsiManager.getInstance(project);
    final VirtualFile baseDir = project.getBaseDir();
    final PsiDirectory psiDir = manager.findDirectory(baseDir);
    final DataContext projectContext = SimpleDataContext.getProjectContext(project);
    if (psiDir == null) {
      return projectContext;
    }
    final Map<String, Object> map = new HashMap<>();
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiDir);
    map.put(Location.DATA_KEY.getName(), PsiLocation.fromPsiElement(psiDir));
    // Throws if the model is gone; both callers reach this only while a model exists.
    map.put(RunConfiguration.DATA_KEY.getName(),
            Objects.requireNonNull(getModel()).getProperties().getConfiguration());
    if (module != null) {
      map.put(LangDataKeys.MODULE.getName(), module);
    }
    return SimpleDataContext.getSimpleContext(map, projectContext);
  }

  @Nullable
  private AbstractTestRunConfiguration createDefaultTestRunConfiguration() {
    final List<ConfigurationFromContext> configurations =
      ConfigurationContext.getFromContext(createDataContext(myConsoleProperties.getProject())).getConfigurationsFromContext();
    if (configurations == null) {
      return null;
    }
    for (ConfigurationFromContext fromContext : configurations) {
      final ConfigurationType type = fromContext.getConfigurationType();
      if (type == getConfigurationType()) {
        return (AbstractTestRunConfiguration)fromContext.getConfiguration();
      }
    }
    return null;
  }

  @NotNull
  protected AbstractTestRunConfiguration getNewTestRunConfiguration() {
    final TestFrameworkRunningModel model = getModel();
    final RunProfile configuration = Objects.requireNonNull(model).getProperties().getConfiguration();

    final AbstractTestRunConfiguration newConfiguration =
      configuration instanceof AbstractTestRunConfiguration ? (AbstractTestRunConfiguration)((AbstractTestRunConfiguration)configuration)
        .clone() : createDefaultTestRunConfiguration();

    return newConfiguration;
  }

  /**
   * Wraps a Ruby run configuration; getModules delegates to the wrapped peer, which the
   * constructor guarantees is an AbstractRubyRunConfiguration.
   */
  public static abstract class RubyRunProfile extends AbstractRerunFailedTestsAction.MyRunProfile {
    public RubyRunProfile(@NotNull final AbstractRubyRunConfiguration configuration) {
      super(configuration);
    }

    @NotNull
    @Override
    public Module[] getModules() {
      final Module[] modules = ((AbstractRubyRunConfiguration)getPeer()).getModules();

      return modules;
    }
  }
}
