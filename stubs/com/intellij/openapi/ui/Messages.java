// Stand-in for the host platform's com.intellij.openapi.ui.Messages.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.IconManager;

import javax.swing.Icon;
import java.awt.Component;
import java.util.Arrays;

/**
 * Message boxes. The stand-in host has no one to answer them: each prints its title and message to standard
 * output and answers with its default choice (OK, Yes, the default option, the initial value or what was typed for it).
 */
public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static Icon getErrorIcon() { return IconManager.getInstance().getIcon("/general/errorDialog.svg", Messages.class); }
  public static Icon getWarningIcon() { return IconManager.getInstance().getIcon("/general/warningDialog.svg", Messages.class); }
  public static Icon getQuestionIcon() { return IconManager.getInstance().getIcon("/general/questionDialog.svg", Messages.class); }

  private static void print(String kind, String title, String message, String answer) {
    System.out.println("[" + kind + "] " + (title == null || title.isEmpty() ? "" : title + ": ") + message
                       + (answer == null ? "" : " -> " + answer));
  }

  public static void showErrorDialog(Project project, String message, String title) { print("error", title, message, null); }
  public static void showErrorDialog(Component component, String message, String title) { print("error", title, message, null); }
  public static void showErrorDialog(String message, String title) { print("error", title, message, null); }

  public static void showWarningDialog(Project project, String message, String title) { print("warning", title, message, null); }
  public static void showWarningDialog(Component component, String message, String title) { print("warning", title, message, null); }
  public static void showWarningDialog(String message, String title) { print("warning", title, message, null); }

  public static void showInfoMessage(Project project, String message, String title) { print("info", title, message, null); }
  public static void showInfoMessage(Component component, String message, String title) { print("info", title, message, null); }
  public static void showInfoMessage(String message, String title) { print("info", title, message, null); }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) { print("message", title, message, null); }
  public static void showMessageDialog(String message, String title, Icon icon) { print("message", title, message, null); }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    print("question", title, message, "Yes");
    // The stub answers Yes whatever is asked, while the platform's dialog returns NO when the
    // person declines.
    return YES;
  }

  public static int showYesNoDialog(Project project, String message, String title, String yesText, String noText, Icon icon) {
    print("question", title, message, yesText);
    return YES;
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return showYesNoDialog((Project)null, message, title, icon);
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    print("question", title, message, okText);
    return OK;
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    return showOkCancelDialog(project, message, title, "OK", "Cancel", icon);
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    return showOkCancelDialog(null, message, title, "OK", "Cancel", icon);
  }

  /** Answers with the default option's index. */
  public static int showDialog(Project project, String message, String title, String moreInfo, String[] options,
                               int defaultOptionIndex, int focusedOptionIndex, Icon icon) {
    print("dialog", title, message + (moreInfo == null || moreInfo.isEmpty() ? "" : "\n" + moreInfo),
          defaultOptionIndex >= 0 && defaultOptionIndex < options.length ? options[defaultOptionIndex] : null);
    // The default index comes back as given, even when it is -1 or past the last option, while the
    // platform returns the index of the button that was pressed.
    return defaultOptionIndex;
  }

  public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return showDialog(project, message, title, null, options, defaultOptionIndex, defaultOptionIndex, icon);
  }

  public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return showDialog(null, message, title, null, options, defaultOptionIndex, defaultOptionIndex, icon);
  }

  /** Answers with the index of the initial value (-1 if it is none of the values). */
  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    int index = Arrays.asList(values).indexOf(initialValue);
    print("choose", title, message + " " + Arrays.toString(values), index >= 0 ? values[index] : "nothing");
    return index;
  }

  public static int showChooseDialog(Project project, String message, String title, Icon icon, String[] values, String initialValue) {
    return showChooseDialog(message, title, values, initialValue, icon);
  }

  /** Answers with what was typed for it, or the initial value, if the validator accepts it; else as cancelled (null). */
  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    String typed = DialogWrapper.takeTyped();
    String answer = typed != null ? typed : initialValue;
    // An initial value that the validator rejects becomes a cancel (null) in this stub, while the
    // platform's dialog keeps its OK button disabled and waits for other text.
    if (answer == null || validator != null && !(validator.checkInput(answer) && validator.canClose(answer))) answer = null;
    print("input", title, message, answer == null ? "cancelled" : answer);
    return answer;
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return showInputDialog(project, message, title, icon, null, null);
  }

  public static String showInputDialog(String message, String title, Icon icon) {
    return showInputDialog((Project)null, message, title, icon, null, null);
  }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return showInputDialog((Project)null, message, title, icon, initialValue, validator);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    return showInputDialog((Project)null, message, title, icon, initialValue, validator);
  }
}
