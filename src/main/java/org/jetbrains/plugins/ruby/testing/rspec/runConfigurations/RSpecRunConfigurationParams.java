package org.jetbrains.plugins.ruby.testing.rspec.runConfigurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationWithTestPathParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RGemRunnerBasedParams;

/**
 * params of run configuration
 */
public interface RSpecRunConfigurationParams extends
        AbstractRubyTestsRunConfigurationWithTestPathParams,
        RGemRunnerBasedParams {


    /**
     * @return additional runner options
     */
    String getRunnerOptions();

    /**
     * @return filter of run example names
     */
    String getExampleNamesFilter();

    /**
     * @return path to custom spec runner file
     */
    String getCustomSpecsRunnerPath();

    /**
     * @return whenever Custom Spec Runner path should be used
     */
    boolean shouldUseCustomSpecRunner();

    /**
     * @return if backtrace should be enabled
     */
    boolean isBacktraceEnabled();

    /**
     * Setters mirror the getters above. The custom runner path is stored even when the flag is
     * off, and it is only meant to be used while the flag is set.
     */
    void setRunnerOptions(final String runnerOptions);
    void setExampleNamesFilter(final String exampleNamesFilter);
    void setCustomSpecsRunnerPath(final String customSpecsRunnerPath);
    void setShouldUseCustomSpecRunner(final boolean shouldUseCustomSpecRunner);
    void setBacktraceEnabled(final boolean backtraceEnabled);

    /**
     * Both the getter and the setter are non-null, so a preload server value must always be
     * present. Callers cannot use null to mean "none".
     */
    @NotNull
    PreLoadUtil.PreLoadServer getPreloadServer();
    void setPreloadServer(@NotNull final PreLoadUtil.PreLoadServer preloadServer);
}
