// Stand-in for the host platform's com.intellij.application.options.SmartIndentOptionsEditor.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** The indent options with the continuation indent as well. */
public class SmartIndentOptionsEditor extends IndentOptionsEditor {
  /**
   * Only the continuation indent is added here, while the platform's editor also offers smart
   * tabs.
   */
  private final JSpinner myContinuationIndent = new JSpinner(new SpinnerNumberModel(8, 0, 32, 1));

  @Override
  protected void addComponents(JPanel panel) {
    super.addComponents(panel);
    panel.add(new JLabel("Continuation indent:"));
    panel.add(myContinuationIndent);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return super.isModified(settings, options) || options.CONTINUATION_INDENT_SIZE != (Integer)myContinuationIndent.getValue();
  }

  @Override
  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.apply(settings, options);
    options.CONTINUATION_INDENT_SIZE = (Integer)myContinuationIndent.getValue();
  }

  @Override
  public void reset(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.reset(settings, options);
    myContinuationIndent.setValue(options.CONTINUATION_INDENT_SIZE);
  }
}
