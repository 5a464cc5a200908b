/*
 * Puts the explicit load path editor into a module's settings by handing every editor call
 * straight to one RubyLoadPathConfigurable, which holds the edited state and the component. The
 * configurable is made once per editor for the module of the state's root model, so isModified,
 * apply and reset all act on that same instance.
 */
package org.jetbrains.plugins.ruby.ruby.module.ui.loadPath;

import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.RubyLoadPathConfigurable;

import javax.swing.JComponent;

/**
 * The load path tab of a Ruby module's settings: edits the module's explicit load path.
 */
public class RLoadPathChooser implements ModuleConfigurationEditor {
  private final RubyLoadPathConfigurable myConfigurable;

  private RLoadPathChooser(@NotNull ModuleConfigurationState state) {
    myConfigurable = new RubyLoadPathConfigurable(state.getRootModel().getModule());
  }

  /**
   * The only way to build this editor, since the constructor is private; each call makes a new
   * editor with its own configurable.
   */
  @NotNull
  public static ModuleConfigurationEditor createModuleConfigurationEditor(@NotNull ModuleConfigurationState state) {
    return new RLoadPathChooser(state);
  }

  @Override
  public String getDisplayName() {
    return myConfigurable.getDisplayName();
  }

  @Override
  public String getHelpTopic() {
    return myConfigurable.getHelpTopic();
  }

  @Override
  public JComponent createComponent() {
    return myConfigurable.createComponent();
  }

  @Override
  public boolean isModified() {
    return myConfigurable.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    myConfigurable.apply();
  }

  @Override
  public void reset() {
    myConfigurable.reset();
  }

  @Override
  public void disposeUIResources() {
    myConfigurable.disposeUIResources();
  }
}
