package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * A test run configuration whose tests are found from a test path.
 */
public abstract class AbstractTestRunConfigurationWithTestPath<T extends AbstractTestRunConfigurationWithTestPath<T>>
  extends AbstractTestRunConfiguration<T> implements RubyRunConfigurationWithTestPath {
  /**
   * Adds no state of its own; it only adds RubyRunConfigurationWithTestPath to the test
   * configuration base.
   */
  protected AbstractTestRunConfigurationWithTestPath(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }
}
