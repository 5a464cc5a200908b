package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

/**
 * Runs a rake task; when test frameworks are attached to the run, their results go to the test
 * runner console, otherwise the plain console is used.
 */
public class RakeRunCommandLineState extends RAbstractTestsCommandLineState {
  public RakeRunCommandLineState(@NotNull final RakeRunConfiguration config, @NotNull final ExecutionEnvironment environment) {
    super(config, environment);
  }

  @Override
  public RakeRunConfiguration getConfig() {
    return (RakeRunConfiguration)super.getConfig();
  }

  @Override
  @NotNull
  protected SupportedTestFramework getTestFramework() {
    // Always RAKE, whichever frameworks are attached.
    return SupportedTestFramework.RAKE;
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    // An empty list of attached frameworks means the plain console.
    return !getConfig().getAttachedTestFrameworks().isEmpty();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    // The command line is built with the same choice that decides the console, so it is made for
    // the console the run will use.
    return getConfig().createCommandLine(getRunnerId(), shouldAttachTestRunnerConsole());
  }
}
