/*
 * Registers the IRB console as a run configuration type, supplying its display name, description,
 * icon, help topic and id. It owns one IrbRunConfigurationFactory, created in the constructor with
 * this type passed in, and returns it both from getConfigurationFactories and from getFactory. As
 * DumbAware, the type stays usable while indexes are being built.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class IrbRunConfigurationType implements ConfigurationType, DumbAware {
    @NonNls public static final String ID = "IrbRunConfigurationType";

    /**
     * Returns the instance registered with the platform rather than a new one, so callers share
     * its factory.
     */
    public static IrbRunConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(IrbRunConfigurationType.class);
    }

    private final IrbRunConfigurationFactory myFactory;

    public IrbRunConfigurationType() {
        myFactory = new IrbRunConfigurationFactory(this);
    }

    @NotNull
    public String getDisplayName() {
        return RBundle.message("irb.run.configuration.type.name");
    }

    public String getConfigurationTypeDescription() {
        return RBundle.message("irb.run.configuration.type.description");
    }

    public Icon getIcon() {
        return RubyIcons.Ruby.Configuration.Ruby_script;
    }

    @NotNull
    public String getId() {
        return ID;
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // A new array on each call, holding the single factory created in the constructor.
        return new ConfigurationFactory[]{myFactory};
    }

    public String getHelpTopic() {
        return "reference.dialogs.rundebug.IrbRunConfigurationType";
    }

    public IrbRunConfigurationFactory getFactory() {
        return myFactory;
    }
}
