// Stand-in for the host platform's com.intellij.openapi.actionSystem.impl.ActionButtonWithText.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JButton;
import java.awt.Dimension;

/** A toolbar button that shows the action's text beside its icon and runs the action when pressed. */
public class ActionButtonWithText extends JButton {
  private final AnAction myAction;
  private final Presentation myPresentation;
  private final String myPlace;

  public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    super(presentation.getText(), presentation.getIcon());
    myAction = action;
    myPresentation = presentation;
    myPlace = place;
    setMinimumSize(minimumSize);
    setToolTipText(presentation.getDescription());
    setEnabled(presentation.isEnabled());
    presentation.addPropertyChangeListener(e -> {
      setText(presentation.getText());
      setIcon(presentation.getIcon());
      setEnabled(presentation.isEnabled());
      setVisible(presentation.isVisible());
    });
    addActionListener(e -> {
      AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(this), myPlace, myPresentation,
                                              com.intellij.openapi.actionSystem.ActionManager.getInstance(), e.getModifiers());
      // Unlike the platform's button, which runs the action through ActionUtil with its dumb-mode
      // check, this stub updates and runs it directly.
      myAction.beforeActionPerformedUpdate(event);
      if (myPresentation.isEnabled()) myAction.actionPerformed(event);
    });
  }

  public Presentation getPresentation() {
    return myPresentation;
  }
}
