// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationTypeBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** A configuration type with the id, name and description it was made with, and the factories added to it. */
public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String myId;
  private final String myDisplayName;
  private final String myDescription;
  private final Icon myIcon;
  private final NotNullLazyValue<? extends Icon> myLazyIcon;
  private final List<ConfigurationFactory> myFactories = new ArrayList<>();

  protected ConfigurationTypeBase(String id, String displayName, String description, Icon icon) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myIcon = icon;
    myLazyIcon = null;
  }

  protected ConfigurationTypeBase(String id, String displayName, String description, NotNullLazyValue<? extends Icon> icon) {
    myId = id;
    myDisplayName = displayName;
    myDescription = description;
    myIcon = null;
    myLazyIcon = icon;
  }

  protected void addFactory(ConfigurationFactory factory) {
    myFactories.add(factory);
  }

  @Override
  public String getId() {
    return myId;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String getConfigurationTypeDescription() {
    return myDescription;
  }

  @Override
  public Icon getIcon() {
    return myLazyIcon != null ? myLazyIcon.getValue() : myIcon;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return myFactories.toArray(new ConfigurationFactory[0]);
  }
}
