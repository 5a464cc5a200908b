package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import org.jetbrains.plugins.ruby.ruby.run.configuration.CommonRubyRunConfigurationParams;

/**
 * "Ruby script execution" Run Configuration Params interface
 */
public interface RubyRunConfigurationParams extends CommonRubyRunConfigurationParams {

}
