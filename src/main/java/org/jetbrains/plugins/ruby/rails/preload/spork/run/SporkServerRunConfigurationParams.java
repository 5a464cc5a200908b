/*
 * Adds get and set access for the test framework to the common Ruby run parameters.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import org.jetbrains.plugins.ruby.ruby.run.configuration.CommonRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public interface SporkServerRunConfigurationParams extends CommonRubyRunConfigurationParams {

    SupportedTestFramework getTestFramework();

    void setTestFramework(SupportedTestFramework framework);
}
