// Stand-in for the host platform's com.intellij.application.options.IndentOptionsEditor.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.awt.GridLayout;

/** Edits tab size, indent and the use of tab characters. */
public class IndentOptionsEditor {
  protected final JSpinner myTabSize = new JSpinner(new SpinnerNumberModel(4, 1, 32, 1));
  protected final JSpinner myIndent = new JSpinner(new SpinnerNumberModel(4, 0, 32, 1));
  protected final JCheckBox myUseTabs = new JCheckBox("Use tab character");
  private JPanel myPanel;

  public JComponent createPanel() {
    if (myPanel == null) {
      myPanel = new JPanel(new GridLayout(0, 2));
      addComponents(myPanel);
    }
    return myPanel;
  }

  protected void addComponents(JPanel panel) {
    panel.add(myUseTabs);
    panel.add(new JLabel());
    panel.add(new JLabel("Tab size:"));
    panel.add(myTabSize);
    panel.add(new JLabel("Indent:"));
    panel.add(myIndent);
  }

  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return options.TAB_SIZE != (Integer)myTabSize.getValue() || options.INDENT_SIZE != (Integer)myIndent.getValue()
           || options.USE_TAB_CHARACTER != myUseTabs.isSelected();
  }

  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    options.TAB_SIZE = (Integer)myTabSize.getValue();
    options.INDENT_SIZE = (Integer)myIndent.getValue();
    options.USE_TAB_CHARACTER = myUseTabs.isSelected();
  }

  public void reset(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    myTabSize.setValue(options.TAB_SIZE);
    myIndent.setValue(options.INDENT_SIZE);
    myUseTabs.setSelected(options.USE_TAB_CHARACTER);
  }

  public void setEnabled(boolean enabled) {
    myTabSize.setEnabled(enabled);
    myIndent.setEnabled(enabled);
    myUseTabs.setEnabled(enabled);
  }
}
