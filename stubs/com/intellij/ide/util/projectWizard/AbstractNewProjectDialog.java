// Stand-in for the host platform's com.intellij.ide.util.projectWizard.AbstractNewProjectDialog.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** The new project dialog: the list of the root step's entries. */
public abstract class AbstractNewProjectDialog extends DialogWrapper {
  private DefaultActionGroup myRootStep;

  protected AbstractNewProjectDialog() {
    super(true);
    setTitle("New Project");
    init();
  }

  protected abstract DefaultActionGroup createRootStep();

  public DefaultActionGroup getRootStep() {
    if (myRootStep == null) myRootStep = createRootStep();
    return myRootStep;
  }

  @Override
  protected JComponent createCenterPanel() {
    DefaultListModel<String> entries = new DefaultListModel<>();
    for (AnAction action : getRootStep().getChildren(null)) entries.addElement(String.valueOf(action.getTemplateText()));
    return new JScrollPane(new JList<>(entries));
  }
}
