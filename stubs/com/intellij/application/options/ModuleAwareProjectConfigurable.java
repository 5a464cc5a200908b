// Stand-in for the host platform's com.intellij.application.options.ModuleAwareProjectConfigurable.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.LinkedHashMap;
import java.util.Map;

/** A settings page with one part per module (a tab each when there are several). */
public abstract class ModuleAwareProjectConfigurable<T extends UnnamedConfigurable> implements SearchableConfigurable {
  private final Project myProject;
  private final String myDisplayName;
  private final String myHelpTopic;
  private final Map<Module, T> myModuleConfigurables = new LinkedHashMap<>();

  protected ModuleAwareProjectConfigurable(Project project, String displayName, String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract T createModuleConfigurable(Module module);

  protected T createDefaultProjectConfigurable() {
    return null;
  }

  protected final Project getProject() {
    return myProject;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public String getId() {
    return getClass().getName();
  }

  @Override
  public JComponent createComponent() {
    Module[] modules = ModuleManager.getInstance(myProject).getModules();
    if (modules.length == 0) {
      T configurable = createDefaultProjectConfigurable();
      return configurable == null ? null : configurable.createComponent();
    }
    if (modules.length == 1) {
      T configurable = createModuleConfigurable(modules[0]);
      myModuleConfigurables.put(modules[0], configurable);
      return configurable.createComponent();
    }
    JTabbedPane tabs = new JTabbedPane();
    for (Module module : modules) {
      T configurable = createModuleConfigurable(module);
      myModuleConfigurables.put(module, configurable);
      tabs.addTab(module.getName(), configurable.createComponent());
    }
    return tabs;
  }

  @Override
  public boolean isModified() {
    for (T configurable : myModuleConfigurables.values()) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (T configurable : myModuleConfigurables.values()) configurable.apply();
  }

  @Override
  public void reset() {
    for (T configurable : myModuleConfigurables.values()) configurable.reset();
  }

  @Override
  public void disposeUIResources() {
    for (T configurable : myModuleConfigurables.values()) configurable.disposeUIResources();
    myModuleConfigurables.clear();
  }
}
