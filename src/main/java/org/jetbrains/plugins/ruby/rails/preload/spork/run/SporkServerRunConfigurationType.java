/*
 * Declares the Spork server run configuration type to the IDE. It supplies the ID, a localized
 * name and description, an icon, a help topic and one factory. Because it is DumbAware, it stays
 * available while indexing runs. getInstance looks up the registered instance instead of creating
 * a new one.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class SporkServerRunConfigurationType implements ConfigurationType, DumbAware {
    @NonNls
    public static final String ID = "SporkRunConfigurationType";

    public static SporkServerRunConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(SporkServerRunConfigurationType.class);
    }

    private final SporkServerRunConfigurationFactory myFactory;

    public SporkServerRunConfigurationType(){
        // One factory is created per type instance and is given this type.
        // getConfigurationFactories wraps that same factory in a new one-element array on each
        // call.
        myFactory = new SporkServerRunConfigurationFactory(this);
    }

    @NotNull
    public String getDisplayName() {
        return RBundle.message("spork.server.run.configuration.type.name");
    }

    public String getConfigurationTypeDescription() {
        return RBundle.message("spork.server.run.configuration.type.description");
    }

    public Icon getIcon() {
        return RubyIcons.Ruby.Configuration.Run_spork_server;
    }

    @NotNull
    public String getId() {
        return ID;
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{myFactory};
    }

    public String getHelpTopic() {
        // With the ID appended, the topic is
        // "reference.dialogs.rundebug.SporkRunConfigurationType".
        return "reference.dialogs.rundebug." + ID;
    }

    public SporkServerRunConfigurationFactory getFactory() {
        return myFactory;
    }
}
