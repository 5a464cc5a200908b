// Stand-in for the host platform's com.intellij.refactoring.inline.InlineOptionsDialog.
package com.intellij.refactoring.inline;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.ui.RefactoringDialog;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Asks whether to inline only the invocation at hand, or all of them (and remove the declaration). */
public abstract class InlineOptionsDialog extends RefactoringDialog {
  protected final PsiElement myElement;
  protected boolean myInvokedOnReference;
  private JRadioButton myRbInlineThisOnly;
  private JRadioButton myRbInlineAll;

  protected InlineOptionsDialog(Project project, boolean canBeParent, PsiElement element) {
    super(project, canBeParent);
    myElement = element;
  }

  protected abstract String getNameLabelText();

  protected abstract String getBorderTitle();

  protected abstract String getInlineThisText();

  protected abstract String getInlineAllText();

  /** Whether "this invocation only" starts selected. */
  protected boolean isInlineThis() {
    // This stub always answers false here, while the platform leaves this method abstract for each
    // dialog to decide.
    return false;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(getNameLabelText()));
    myRbInlineAll = new JRadioButton(getInlineAllText(), true);
    myRbInlineThisOnly = new JRadioButton(getInlineThisText());
    ButtonGroup group = new ButtonGroup();
    group.add(myRbInlineAll);
    group.add(myRbInlineThisOnly);
    myRbInlineThisOnly.setEnabled(myInvokedOnReference);
    if (myInvokedOnReference && isInlineThis()) myRbInlineThisOnly.setSelected(true);
    panel.add(myRbInlineAll);
    panel.add(myRbInlineThisOnly);
    return panel;
  }

  public boolean isInlineThisOnly() {
    return myRbInlineThisOnly != null && myRbInlineThisOnly.isSelected();
  }
}
