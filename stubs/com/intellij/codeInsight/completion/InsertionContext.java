// Stand-in for the host platform's com.intellij.codeInsight.completion.InsertionContext.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** The insertion of a chosen lookup element: where it went and which character completed it. */
public class InsertionContext {
  private final OffsetMap myOffsetMap;
  private final char myCompletionChar;
  private final LookupElement[] myElements;
  private final PsiFile myFile;
  private final Editor myEditor;
  private final Document myDocument;
  private final Project myProject;
  private boolean myAddCompletionChar;
  private Runnable myLaterRunnable;
  private int myTailOffset;

  public InsertionContext(OffsetMap offsetMap, char completionChar, LookupElement[] elements, PsiFile file, Editor editor,
                          Document document, Project project, int tailOffset) {
    myOffsetMap = offsetMap;
    myCompletionChar = completionChar;
    myElements = elements;
    myFile = file;
    myEditor = editor;
    myDocument = document;
    myProject = project;
    myTailOffset = tailOffset;
    myAddCompletionChar = completionChar != 0 && completionChar != '\n' && completionChar != '\t';
  }

  public OffsetMap getOffsetMap() {
    return myOffsetMap;
  }

  public int getStartOffset() {
    return myOffsetMap.getOffset(CompletionInitializationContext.START_OFFSET);
  }

  public int getSelectionEndOffset() {
    return myOffsetMap.getOffset(CompletionInitializationContext.SELECTION_END_OFFSET);
  }

  /**
   * A plain int here that later document edits do not move. The host's tail offset follows
   * document changes.
   */
  public int getTailOffset() {
    return myTailOffset;
  }

  public void setTailOffset(int offset) {
    myTailOffset = offset;
  }

  public char getCompletionChar() {
    return myCompletionChar;
  }

  public LookupElement[] getElements() {
    return myElements;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Document getDocument() {
    return myDocument;
  }

  public Project getProject() {
    return myProject;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
    myAddCompletionChar = addCompletionChar;
  }

  /** Documents and PSI are kept in step by the stand-in host; nothing waits here. */
  public void commitDocument() {
  }

  public void setLaterRunnable(Runnable runnable) {
    myLaterRunnable = runnable;
  }

  /** What the insertion left to run once it is done (the host runs it after the insertion's command). */
  public Runnable getLaterRunnable() {
    return myLaterRunnable;
  }
}
