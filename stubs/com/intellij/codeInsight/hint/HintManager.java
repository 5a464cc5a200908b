// Stand-in for the host platform's com.intellij.codeInsight.hint.HintManager.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;

/**
 * Shows hints in editors. The stand-in host has no screen: hints are printed, and a question hint
 * is answered yes at once, as a person would by pressing the key it names.
 */
public class HintManager {
  private String myLastHint;

  public static HintManager getInstance() {
    return ApplicationManager.getApplication().getService(HintManager.class);
  }

  public void showErrorHint(Editor editor, String text) {
    show("error", text);
  }

  public void showInformationHint(Editor editor, String text) {
    show("info", text);
  }

  public void showQuestionHint(Editor editor, String hintText, int offset1, int offset2, QuestionAction action) {
    show("question", hintText);
    action.execute();
  }

  private void show(String kind, String text) {
    myLastHint = text;
    System.out.println("[hint " + kind + "] " + text);
  }
}
