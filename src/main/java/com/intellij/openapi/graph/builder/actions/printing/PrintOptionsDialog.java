/*
 * A dialog that shows the editor panel of an OptionHandler with OK, Reset and Cancel buttons. OK
 * commits the edited values into the handler before closing, and Reset calls resetValues without
 * closing. Callers read the options only after showAndGet returns true.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class PrintOptionsDialog extends DialogWrapper {
  private final OptionHandler myHandler;
  private final JComponent myPanel;

  PrintOptionsDialog(Project project, OptionHandler handler) {
    super(project);

    setTitle(ActionsBundle.message("action.Graph.print"));
    
    myHandler = handler;
    // The panel has to be assigned before init(), because init builds the dialog's contents
    // through createCenterPanel.
    myPanel = (JComponent)myHandler.getEditor().getComponent(0);

    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }

  @Override
  protected void doOKAction() {
    // Values are committed before the dialog closes, so they are already in the handler when
    // showAndGet returns true.
    myHandler.commitValues();
    super.doOKAction();
  }

  @Override
  protected Action @NotNull [] createActions() {
    return new Action[]{getOKAction(), getResetAction(), getCancelAction()};
  }

  private Action getResetAction() {
    return new DialogWrapperAction(ActionsBundle.message("action.Graph.print.reset")) {
      @Override
      protected void doAction(ActionEvent e) {
        myHandler.resetValues();
      }
    };
  }
}
