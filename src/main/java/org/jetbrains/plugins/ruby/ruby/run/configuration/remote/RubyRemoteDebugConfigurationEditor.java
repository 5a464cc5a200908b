/*
 * Bridges the configuration and its form. resetEditorFrom copies the configuration's values into
 * the form, and applyEditorTo copies the form's values back, both through copyParams. createEditor
 * hands out the form's panel, and the form is built once in the constructor.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class RubyRemoteDebugConfigurationEditor extends SettingsEditor<RubyRemoteDebugConfiguration> {
  protected RubyRemoteDebugConfigurationForm myForm;

  public RubyRemoteDebugConfigurationEditor(Project project, RubyRemoteDebugConfiguration remoteDebugConfiguration) {
    myForm = new RubyRemoteDebugConfigurationForm(project, remoteDebugConfiguration);
  }

  @Override
  protected void resetEditorFrom(@NotNull RubyRemoteDebugConfiguration config) {
    RubyRemoteDebugConfiguration.copyParams(config, myForm);
  }

  @Override
  protected void applyEditorTo(@NotNull RubyRemoteDebugConfiguration config) throws ConfigurationException {
    RubyRemoteDebugConfiguration.copyParams(myForm, config);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myForm.getPanel();
  }

}
