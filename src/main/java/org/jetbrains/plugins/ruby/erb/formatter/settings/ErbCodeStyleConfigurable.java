/*
 * Settings page for ERb code style, titled by the RBundle "erb.title" message. createPanel builds
 * the tabbed panel from the page's current settings plus the settings passed in, and getHelpTopic
 * names the dialog's help topic.
 */
package org.jetbrains.plugins.ruby.erb.formatter.settings;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class ErbCodeStyleConfigurable extends CodeStyleAbstractConfigurable {
  public ErbCodeStyleConfigurable(@NotNull CodeStyleSettings settings, CodeStyleSettings cloneSettings) {
    super(settings, cloneSettings, RBundle.message("erb.title"));
  }

  @Override
  protected CodeStyleAbstractPanel createPanel(CodeStyleSettings settings) {
    return new ErbCodeStyleMainPanel(getCurrentSettings(), settings);
  }

  @Override
  public String getHelpTopic() {
    return "reference.settingsdialog.codestyle.erb";
  }

}
