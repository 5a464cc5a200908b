// Stand-in for the host platform's com.intellij.execution.console.LanguageConsoleView.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** A console with an input line in a language, a prompt, and the history of what ran above it. */
public interface LanguageConsoleView extends ConsoleView {
  Project getProject();

  String getTitle();

  void setTitle(String title);

  PsiFile getFile();

  VirtualFile getVirtualFile();

  Editor getConsoleEditor();

  Editor getHistoryViewer();

  Editor getCurrentEditor();

  Document getEditorDocument();

  Language getLanguage();

  String getPrompt();

  void setPrompt(String prompt);

  boolean isEditable();

  void setEditable(boolean editable);
}
