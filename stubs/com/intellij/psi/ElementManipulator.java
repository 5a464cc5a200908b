// Stand-in for the host platform's com.intellij.psi.ElementManipulator.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

/** Changes the text of an element's value, as a rename of a reference to it needs. */
public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, TextRange range, String newContent) throws IncorrectOperationException;

  T handleContentChange(T element, String newContent) throws IncorrectOperationException;

  TextRange getRangeInElement(T element);
}
