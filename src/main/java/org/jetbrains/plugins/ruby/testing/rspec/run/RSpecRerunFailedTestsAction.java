/*
 * Reruns only the failing RSpec examples from a test results view. The action wraps the run's
 * configuration in a profile. That profile's getState takes a configuration from the base profile
 * and sets an example-name filter built from the failed tests. For folder runs it also narrows the
 * file mask to the failing files, then delegates to that configuration's own state. Failure
 * selection adds a leaf-only check to the base filter, so group nodes are not rerun as a whole.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.Filter;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsAction;
import org.jetbrains.plugins.ruby.testing.rspec.runConfigurations.RSpecRunConfigurationParams;

public class RSpecRerunFailedTestsAction extends RubyRerunFailedTestsAction {
    public RSpecRerunFailedTestsAction(@NotNull ComponentContainer componentContainer) {
        super(componentContainer);
    }

    @Nullable
    @Override
    protected MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment) {
        // With no running model there are no results to read failures from, so no profile is
        // produced.
        final TestFrameworkRunningModel model = getModel();
        return model == null ? null : new RSpecRerunTestProfile((AbstractRubyRunConfiguration)model.getProperties().getConfiguration());
    }

    @Override
    protected Filter<?> getFailuresFilter() {
        // The leaf check keeps individual examples and drops group nodes, so the name pattern
        // lists only example names.
        return super.getFailuresFilter().and(new Filter() {
            @Override
            public boolean shouldAccept(AbstractTestProxy test) {
                return test.isLeaf();
            }
        });
    }

    @Override
    @NotNull
    protected ConfigurationType getConfigurationType() {
        return RSpecRunConfigurationType.getInstance();
    }

    private class RSpecRerunTestProfile extends RubyRerunFailedTestsAction.RubyRunProfile {
        RSpecRerunTestProfile(@NotNull AbstractRubyRunConfiguration configuration) {
            super(configuration);
        }

        @Nullable
        @Override
        public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
            AbstractTestRunConfiguration configuration = getNewTestRunConfiguration();
            // Filters are applied only when the configuration obtained here is an RSpec one; any
            // other configuration runs unchanged.
            if (configuration instanceof RSpecRunConfigurationParams) {
                List<AbstractTestProxy> failedTests = getFailedTests(configuration.getProject());

                // Each failed test contributes one line; for example, failures named "User saves"
                // and "User loads" give "User saves\nUser loads".
                String failedTestsPattern = failedTests.stream().map(this::getFullTestName).collect(Collectors.joining("\n"));
                RSpecRunConfigurationParams rspecConfiguration = (RSpecRunConfigurationParams) configuration;
                rspecConfiguration.setExampleNamesFilter(failedTestsPattern);

                // For folder runs, the file mask is also narrowed to the failing files. Paths are
                // relative to the tests folder with '/' separators, deduplicated, and wrapped in
                // braces. For example, a/x_spec.rb and b/y_spec.rb give
                // "{a/x_spec.rb,b/y_spec.rb}".
                if (configuration.getTestType() == AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER) {
                    String testsFolderPath = rspecConfiguration.getTestsFolderPath();
                    // Tests without a location or virtual file are dropped, as are paths that
                    // getRelativePath cannot relate to the tests folder. Note that this lookup
                    // uses the all scope, while getFullTestName uses the project scope.
                    String failedFilesPattern = failedTests.stream()
                            .map(test -> test.getLocation(env.getProject(), GlobalSearchScope.allScope(getProject())))
                            .filter(Objects::nonNull).filter(location -> location.getVirtualFile() != null)
                            .map(location -> FileUtil.getRelativePath(testsFolderPath, location.getVirtualFile().getPath(), '/'))
                            .filter(Objects::nonNull).distinct().collect(Collectors.joining(","));

                    // If no failing file could be mapped, the existing mask is kept instead of
                    // being set to empty braces.
                    if (StringUtil.isNotEmpty(failedFilesPattern)) {
                        rspecConfiguration.setTestFileMask("{" + failedFilesPattern + "}");
                    }
                }
            }

            // Runs the configuration with any filter and mask set above.
            return configuration.getState(executor, env);
        }

        @NotNull
        public String getFullTestName(@NotNull AbstractTestProxy test) {
            // The name is the second element of the pair from determineExampleNameAndFilter. The
            // first module is passed, or null when the profile has none.
            return RSpecScriptTestsConfigurationProducer.determineExampleNameAndFilter(
                    test.getLocation(getProject(), GlobalSearchScope.projectScope(getProject())).getPsiElement(), ArrayUtil.getFirstElement(getModules())).getSecond();
        }
    }
}
