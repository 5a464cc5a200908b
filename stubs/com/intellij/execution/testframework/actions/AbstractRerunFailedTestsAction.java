// Stand-in for the host platform's com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction.
package com.intellij.execution.testframework.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.Filter;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Runs again the tests that failed in the last run, through a run profile that narrows the run to them. */
public abstract class AbstractRerunFailedTestsAction extends AnAction {
  protected TestConsoleProperties myConsoleProperties;
  private Supplier<? extends TestFrameworkRunningModel> myModelProvider;
  private final ComponentContainer myComponentContainer;

  protected AbstractRerunFailedTestsAction(ComponentContainer componentContainer) {
    super("Rerun Failed Tests");
    myComponentContainer = componentContainer;
  }

  public void init(TestConsoleProperties consoleProperties) {
    myConsoleProperties = consoleProperties;
  }

  public void setModelProvider(Supplier<? extends TestFrameworkRunningModel> modelProvider) {
    myModelProvider = modelProvider;
  }

  public TestFrameworkRunningModel getModel() {
    return myModelProvider == null ? null : myModelProvider.get();
  }

  protected Filter<?> getFailuresFilter() {
    return Filter.DEFECT.and(Filter.LEAF);
  }

  /** The failed tests of the last run, as the failures filter picks them. */
  @SuppressWarnings("unchecked")
  protected List<AbstractTestProxy> getFailedTests(Project project) {
    TestFrameworkRunningModel model = getModel();
    if (model == null) return new ArrayList<>();
    return ((Filter<AbstractTestProxy>)getFailuresFilter()).select(model.getRoot().getAllTests());
  }

  protected abstract MyRunProfile getRunProfile(ExecutionEnvironment environment);

  @Override
  public void actionPerformed(AnActionEvent e) {
    execute();
  }

  /** Runs the failed tests again with the run executor. */
  public void execute() {
    TestFrameworkRunningModel model = getModel();
    if (model == null) return;
    Project project = model.getProperties().getProject();
    try {
      ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(project, DefaultRunExecutor.getRunExecutorInstance(),
                                                                            model.getProperties().getConfiguration()).build();
      MyRunProfile profile = getRunProfile(environment);
      if (profile == null) return;
      ExecutionEnvironmentBuilder.create(project, DefaultRunExecutor.getRunExecutorInstance(), profile).buildAndExecute();
    }
    catch (ExecutionException ex) {
      // The failure only goes to System.err here, while the platform's action shows it to the
      // user.
      System.err.println("Cannot rerun failed tests: " + ex.getMessage());
    }
  }

  /** The run profile of a rerun: wraps the configuration that ran the tests. */
  public abstract static class MyRunProfile implements ModuleRunProfile, WrappingRunConfiguration<RunConfigurationBase<?>> {
    private final RunConfigurationBase<?> myConfiguration;

    protected MyRunProfile(RunConfigurationBase<?> configuration) {
      myConfiguration = configuration;
    }

    @Override
    public RunConfigurationBase<?> getPeer() {
      return myConfiguration;
    }

    public Project getProject() {
      return myConfiguration.getProject();
    }

    @Override
    public String getName() {
      return "Rerun Failed Tests: " + myConfiguration.getName();
    }

    @Override
    public javax.swing.Icon getIcon() {
      return null;
    }

    @Override
    public Module[] getModules() {
      // Always empty in this stub, while the platform's rerun profile returns the wrapped
      // configuration's modules.
      return new Module[0];
    }
  }
}
