// Stand-in for the host platform's com.intellij.codeInsight.editorActions.CopyPastePreProcessor.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Changes text as it is copied from, or pasted into, a file. Null on copy keeps the text. */
public interface CopyPastePreProcessor {
  String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);
}
