// Stand-in for the host platform's com.intellij.psi.util.PsiUtilBase.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Helpers between PSI and editors. */
public class PsiUtilBase extends PsiUtilCore {
  /** The selected editor when it shows the element's file. */
  public static Editor findEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    Project project = file.getProject();
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) return null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file.getOriginalFile());
    return document != null && document == editor.getDocument() ? editor : null;
  }

  /** The element at the editor's caret (or just before it, at the end of a word). */
  public static PsiElement getElementAtCaret(Editor editor) {
    Project project = editor.getProject();
    if (project == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element;
  }
}
