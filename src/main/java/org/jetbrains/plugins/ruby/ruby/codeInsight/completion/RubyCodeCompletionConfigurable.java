/*
 * Ruby section of the code completion settings. It holds one checkbox for preselecting the first
 * completion element, which is compared with, written to and reloaded from the shared
 * RubyCodeInsightSettings instance.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.application.options.CodeCompletionOptionsCustomSection;
import com.intellij.openapi.options.Configurable;
import com.intellij.ui.components.JBCheckBox;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyCodeInsightSettings;

public class RubyCodeCompletionConfigurable implements Configurable, CodeCompletionOptionsCustomSection {
  private JBCheckBox myPreselectFirstCompletionElement;

  @Nullable
  @Override
  public JComponent createComponent() {
    final RubyCodeCompletionOptionPanel form = new RubyCodeCompletionOptionPanel();
    // The checkbox reference is kept for isModified, apply and reset, which rely on
    // createComponent having run first.
    myPreselectFirstCompletionElement = form.getPreselectFirstCompletionElementJBCheckBox();
    return form.getPanel();
  }

  @Override
  public boolean isModified() {
    // True exactly when the box differs from the stored setting, which tells the settings dialog
    // there is something to apply.
    return RubyCodeInsightSettings.getInstance().isPreselectFirstCompletionElement() != myPreselectFirstCompletionElement.isSelected();
  }

  @Override
  public void apply() {
    RubyCodeInsightSettings.getInstance().setPreselectFirstCompletionElement(myPreselectFirstCompletionElement.isSelected());
  }

  @Override
  public void reset() {
    myPreselectFirstCompletionElement.setSelected(RubyCodeInsightSettings.getInstance().isPreselectFirstCompletionElement());
  }

  @Override
  public void disposeUIResources() {

  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @Override
  public String getDisplayName() {
    return "Ruby";
  }
}
