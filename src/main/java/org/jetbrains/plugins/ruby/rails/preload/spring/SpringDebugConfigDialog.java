/*
 * Message dialog with caller-supplied title, text, option buttons and icon, plus a Help button
 * that opens one fixed help topic through the IDE help service.
 */
package org.jetbrains.plugins.ruby.rails.preload.spring;

import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.messages.MessageDialog;
import com.intellij.util.ArrayUtil;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpringDebugConfigDialog extends MessageDialog {

  @Nullable
  private static final String HELP_ID = "dialogs.spring.debug";

  SpringDebugConfigDialog(Project project,
                          String message,
                          @Nls(capitalization = Nls.Capitalization.Title) String title,
                          @NotNull String[] options,
                          int defaultOptionIndex,
                          int focusedOptionIndex,
                          Icon icon) {
    super(project);
    // Runs after the project-only super constructor to set up the title, message, options, the
    // default and focused option indexes, and the icon.
    _init(title, message, options, defaultOptionIndex, focusedOptionIndex, icon, null);
  }

  @Override
  protected JComponent createCenterPanel() {
    return doCreateCenterPanel();
  }

  @Override
  @Nullable
  protected String getHelpId() {
    return HELP_ID;
  }

  @Override
  @NotNull
  protected Action[] createActions() {
    final Action[] actions = super.createActions();
    // Appends the help action after the inherited option actions, so it comes last in the returned
    // array.
    return ArrayUtil.append(actions, getHelpAction());
  }

  @Override
  protected void doHelpAction() {
    // Reads the topic through getHelpId rather than the constant, so a subclass override also
    // changes which topic opens.
    HelpManager.getInstance().invokeHelp(getHelpId());
  }
}
