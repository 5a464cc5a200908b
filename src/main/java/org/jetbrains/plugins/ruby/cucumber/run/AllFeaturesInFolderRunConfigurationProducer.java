/*
 * Makes Cucumber run configurations that run every feature file in a folder under a plain Ruby
 * interpreter, adding to the shared folder producer. isApplicable first takes the base verdict,
 * then also needs the module to pass the Cucumber producer check and a Cucumber executable path to
 * resolve. After the base folder settings, initCucumberSpecificSettings adds preload-server and
 * JRuby ObjectSpace defaults. applyExtensionsToConfiguration then passes the finished
 * configuration to the Ruby run-configuration extensions.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class AllFeaturesInFolderRunConfigurationProducer extends BaseAllFeaturesInFolderRunConfProducer{
    @NotNull
    public ConfigurationFactory getConfigurationFactory() {
        // Uses the first factory the Cucumber configuration type declares.
        return CucumberRunConfigurationType.getInstance().getConfigurationFactories()[0];
    }
    @Override
    protected boolean isApplicable(@NotNull PsiElement element, @Nullable Module module) {
        boolean superApplicable = super.isApplicable(element, module);
        if (!superApplicable) return false;
        // A folder is offered only when a Cucumber executable path can be found for the module;
        // the null second argument passes no configuration-specific hint.
        return CucumberRunConfigurationProducer.isApplicable(module) &&
                CucumberUtil.determinePreferredCucumberExecutablePath(module, null) != null;
    }

    @Override
    protected void initCucumberSpecificSettings(@NotNull Location location,
                                                @Nullable VirtualFile folder,
                                                @NotNull BaseCucumberRunConfiguration conf,
                                                @NotNull Module module) {
        super.initCucumberSpecificSettings(location, folder, conf, module);
        // Runs after the base settings, so the preload choice is added to a configuration whose
        // folder and working directory are already set.
        PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.CUCUMBER, conf);
        //enable ObjectSpace by default unless the user has overridden it
        JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(conf);
    }

    @Override
    protected void applyExtensionsToConfiguration(Location location, RunConfiguration conf) {
        // The cast expects the configuration to come from the Cucumber type above; any other kind
        // would throw ClassCastException.
        RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration((AbstractRubyRunConfiguration) conf, location);
    }
}
