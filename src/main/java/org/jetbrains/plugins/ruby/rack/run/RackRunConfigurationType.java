/*
 * Defines the Rack run configuration type with fixed display name, description, icon, id and help
 * topic. Each instance owns one factory, exposed both through getFactory and as the only element
 * of getConfigurationFactories. getInstance fetches the registered instance rather than
 * constructing a new one, and DumbAware lets the type be used while indexes are being built.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RackRunConfigurationType implements ConfigurationType, DumbAware {

    /**
     * The factory receives this type and is created once per instance.
     */
    private final RackRunConfigurationFactory myFactory = new RackRunConfigurationFactory(this);

    public static RackRunConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(RackRunConfigurationType.class);
    }

    @NotNull
    public String getDisplayName() {
        return "Rack";
    }

    public String getConfigurationTypeDescription() {
        return "Rack Application Configuration";
    }

    public Icon getIcon() {
        return RubyIcons.Ruby.Configuration.Run_rack_task;
    }

    @NotNull
    public String getId() {
        return "RackRunConfigurationType";
    }

    public RackRunConfigurationFactory getFactory() {
        return myFactory;
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call allocates a new one-element array holding the same shared factory.
        return new ConfigurationFactory[]{myFactory};
    }

    public String getHelpTopic() {
        return "reference.dialogs.rundebug.RackRunConfigurationType";
    }

}
