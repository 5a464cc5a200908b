/*
 * Reruns the failed tests of a Cucumber test tree. The profile wraps the configuration of the
 * current test model; when it runs, it takes a configuration from getNewTestRunConfiguration,
 * writes the failed tests' locations as newline-joined paths into the script path, turns folder
 * runs into script runs, and delegates to that configuration's own state. The failure filter
 * narrows the base filter to nodes exactly two levels below the root.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.Filter;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.vfs.VfsUtilCore;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsAction;

public class CucumberRerunFailedTestsAction extends RubyRerunFailedTestsAction {
  public CucumberRerunFailedTestsAction(@NotNull ComponentContainer componentContainer) {
    super(componentContainer);
  }

  @Nullable
  @Override
  protected AbstractRerunFailedTestsAction.MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment) {
    final TestFrameworkRunningModel model = getModel();
    // Without a test model there is nothing to rerun, so no profile is returned.
    return model == null ? null : new CucumberRerunTestProfile(((AbstractRubyRunConfiguration) model.getProperties().getConfiguration()));
  }

  @Override
  protected Filter<?> getFailuresFilter() {
    // A test must pass both the base failure filter and this one, so it must be failed and lie
    // exactly two levels below the root.
    return super.getFailuresFilter().and(new Filter() {

      @Override
      public boolean shouldAccept(AbstractTestProxy test) {
        // accept only nodes whose parent is a direct child of the root
        return test.getParent() != null && test.getParent().getParent() instanceof SMTestProxy.SMRootTestProxy;
      }
    });
  }

  @NotNull
  @Override
  protected ConfigurationType getConfigurationType() {
    return CucumberRunConfigurationType.getInstance();
  }

  private class CucumberRerunTestProfile extends RubyRerunFailedTestsAction.RubyRunProfile {
    CucumberRerunTestProfile(@NotNull AbstractRubyRunConfiguration configuration) {
      super(configuration);
    }

    @Nullable
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
      AbstractTestRunConfiguration configuration = getNewTestRunConfiguration();
      if (configuration instanceof CucumberRunConfigurationParams) {
        CucumberRunConfigurationParams cucumberRunConfigurationParams = (CucumberRunConfigurationParams)configuration;
        // Each location URL becomes a file path, and the paths are joined by newlines, the same
        // separator inspectFeatureFile splits on.
        final String failedFilesPattern = getFailedTests(configuration.getProject()).stream()
          .map(test -> VfsUtilCore.urlToPath(test.getLocationUrl())).collect(Collectors.joining("\n"));
        cucumberRunConfigurationParams.setTestScriptPath(failedFilesPattern);
        // A folder run would not read the script path, so it is switched to script mode; all other
        // test types are kept.
        if (configuration.getTestType() == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
          configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
        }
      }
      // A configuration that does not implement CucumberRunConfigurationParams is run unchanged.
      return configuration.getState(executor, env);
    }
  }
}
