/*
 * Makes folder-wide Cucumber run configurations that run under JRuby as a Java program instead of
 * a Ruby interpreter. It keeps the base applicability and folder setup, adds the JRuby producer's
 * module check, and fixes the Java main class. Created configurations go through the Java
 * run-configuration extensions instead of the Ruby ones.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.JavaRunConfigurationExtensionManager;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllJRubyFeaturesInFolderRunConfigurationProducer
        extends BaseAllFeaturesInFolderRunConfProducer<JRubyCucumberRunConfiguration> {

    @NotNull
    public ConfigurationFactory getConfigurationFactory() {
        // The configuration type instance itself serves as the factory.
        return JRubyCucumberRunConfigurationType.getInstance();
    }

    @Override
    protected boolean isApplicable(@NotNull PsiElement element, @Nullable Module module) {
        boolean superApplicable = super.isApplicable(element, module);
        if (!superApplicable) return false;
        // Unlike the plain Ruby producer, no Cucumber executable lookup is needed here.
        return JRubyCucumberRunConfigurationProducer.isApplicable(module);
    }

    @Override
    protected void initCucumberSpecificSettings(@NotNull Location location,
                                                @Nullable VirtualFile folder,
                                                @NotNull BaseCucumberRunConfiguration conf,
                                                @NotNull Module module) {
        super.initCucumberSpecificSettings(location, folder, conf, module);
        // Safe only because this producer's configurations always come from the JRuby type.
        JRubyCucumberRunConfiguration jruby_conf = (JRubyCucumberRunConfiguration) conf;
        jruby_conf.setMainClassName("org.jruby.Main");
    }

    @Override
    protected void applyExtensionsToConfiguration(Location location, RunConfiguration conf) {
        // Uses the Java extension manager because the configuration launches through a Java main
        // class.
        JavaRunConfigurationExtensionManager.getInstance().extendCreatedConfiguration((RunConfigurationBase) conf, location);
    }

}
