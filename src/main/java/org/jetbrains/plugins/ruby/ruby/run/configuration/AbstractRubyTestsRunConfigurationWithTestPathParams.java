package org.jetbrains.plugins.ruby.ruby.run.configuration;

/**
 * Test parameters of a configuration whose tests are found from a test path.
 */
public interface AbstractRubyTestsRunConfigurationWithTestPathParams extends AbstractRubyTestsRunConfigurationParams {
}
