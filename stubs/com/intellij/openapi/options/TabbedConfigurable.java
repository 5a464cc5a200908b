// Stand-in for the host platform's com.intellij.openapi.options.TabbedConfigurable.
package com.intellij.openapi.options;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.List;

/** A settings page whose child pages are its tabs. */
public abstract class TabbedConfigurable implements Configurable {
  protected JTabbedPane myTabbedPane;

  protected abstract List<Configurable> createConfigurables();

  @Override
  public JComponent createComponent() {
    myTabbedPane = new JTabbedPane();
    for (Configurable configurable : createConfigurables()) {
      JComponent component = configurable.createComponent();
      if (component != null) myTabbedPane.addTab(configurable.getDisplayName(), component);
    }
    return myTabbedPane;
  }

  @Override
  public boolean isModified() {
    // Each method here calls createConfigurables anew, where the platform reuses the list made in
    // createComponent, so pages built fresh on each call are not the ones shown in the tabs.
    for (Configurable configurable : createConfigurables()) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (Configurable configurable : createConfigurables()) {
      if (configurable.isModified()) configurable.apply();
    }
  }

  @Override
  public void reset() {
    for (Configurable configurable : createConfigurables()) configurable.reset();
  }

  @Override
  public void disposeUIResources() {
    for (Configurable configurable : createConfigurables()) configurable.disposeUIResources();
    myTabbedPane = null;
  }
}
