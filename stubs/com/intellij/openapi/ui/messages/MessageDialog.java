// Stand-in for the host platform's com.intellij.openapi.ui.messages.MessageDialog.
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/** A dialog with a message and one button per option; its exit code is the index of the option taken. */
public class MessageDialog extends DialogWrapper {
  protected String myMessage;
  protected String[] myOptions = {"OK"};
  protected int myDefaultOptionIndex;
  protected int myFocusedOptionIndex;
  protected Icon myIcon;
  protected DoNotAskOption myCheckboxDoNotShowDialog;

  public MessageDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    super(project);
    _init(title, message, options, defaultOptionIndex, -1, icon, null);
  }

  protected MessageDialog(Project project) {
    super(project);
  }

  protected void _init(String title, String message, String[] options, int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                       DoNotAskOption doNotAskOption) {
    setTitle(title);
    myMessage = message;
    myOptions = options;
    myDefaultOptionIndex = defaultOptionIndex;
    myFocusedOptionIndex = focusedOptionIndex;
    myIcon = icon;
    myCheckboxDoNotShowDialog = doNotAskOption;
    init();
  }

  @Override
  protected Action[] createActions() {
    Action[] actions = new Action[myOptions.length];
    for (int i = 0; i < myOptions.length; i++) {
      int exitCode = i;
      actions[i] = new AbstractAction(myOptions[i]) {
        @Override
        public void actionPerformed(ActionEvent e) {
          close(exitCode, true);
        }
      };
    }
    return actions;
  }

  @Override
  protected JComponent createCenterPanel() {
    return doCreateCenterPanel();
  }

  protected JComponent doCreateCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(10, 0));
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.WEST);
    // The do-not-ask option stored by _init gets no checkbox in this stub, unlike the platform's
    // message dialog, which shows one for it.
    panel.add(new JLabel(myMessage), BorderLayout.CENTER);
    return panel;
  }

  /** The default answer is the default option. */
  @Override
  protected void doOKAction() {
    System.out.println("[dialog] " + getTitle() + ": " + myMessage + " -> " + (myDefaultOptionIndex >= 0 && myDefaultOptionIndex < myOptions.length
                                                                                ? myOptions[myDefaultOptionIndex] : String.valueOf(myDefaultOptionIndex)));
    close(myDefaultOptionIndex, true);
  }
}
