/*
 * Editor made of one check box. Reset reads the configuration's Nailgun settings into the box;
 * apply builds new settings from the box's state and stores them back in the configuration. The
 * box itself is the whole editor component.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun;

import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Run configuration tab that turns running through the JRuby Nailgun server on or off.
 */
public class JRubyNailgunConfigurable<P extends AbstractRubyRunConfiguration<?>> extends SettingsEditor<P> {
  private final JCheckBox myEnabled = new JCheckBox(RBundle.message("nailgun.run.configuration.enabled"));

  @Override
  protected void resetEditorFrom(@NotNull final P configuration) {
    // The flag is read again on every reset, so the box always shows what the configuration
    // currently holds.
    myEnabled.setSelected(NailgunExecSettings.getFrom(configuration).isNailgunServerEnabled);
  }

  @Override
  protected void applyEditorTo(@NotNull final P configuration) {
    NailgunExecSettings.putTo(configuration, NailgunExecSettings.createSettings(myEnabled.isSelected()));
  }

  @Override
  @NotNull
  protected JComponent createEditor() {
    return myEnabled;
  }
}
