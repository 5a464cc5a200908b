// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionParameters.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Where completion was asked: the element at the caret in a copy of the file, and the original file. */
public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myType;
  private final int myOffset;
  private final int myInvocationCount;
  private final Editor myEditor;
  private PsiElement myOriginalPosition;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType type, int offset,
                              int invocationCount, Editor editor) {
    myPosition = position;
    myOriginalFile = originalFile;
    myType = type;
    myOffset = offset;
    myInvocationCount = invocationCount;
    myEditor = editor;
  }

  public PsiElement getPosition() {
    return myPosition;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  /** The element of the original file at the caret, when the caller set it. */
  public PsiElement getOriginalPosition() {
    return myOriginalPosition;
  }

  public void setOriginalPosition(PsiElement originalPosition) {
    myOriginalPosition = originalPosition;
  }

  public CompletionType getCompletionType() {
    return myType;
  }

  public int getOffset() {
    return myOffset;
  }

  public int getInvocationCount() {
    return myInvocationCount;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
