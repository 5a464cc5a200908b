/*
 * Combines a run configuration with the Ruby tests test-path parameters, adding nothing else.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.RunConfiguration;

public interface RubyRunConfigurationWithTestPath extends RunConfiguration, AbstractRubyTestsRunConfigurationWithTestPathParams {
}
