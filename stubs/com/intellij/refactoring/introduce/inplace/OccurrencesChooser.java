// Stand-in for the host platform's com.intellij.refactoring.introduce.inplace.OccurrencesChooser.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;

import java.util.List;

/**
 * Asks whether to replace one occurrence or all. The stand-in host asks no one: it takes all when
 * there are several, and the one otherwise.
 */
public class OccurrencesChooser<T> {
  public enum ReplaceChoice {
    NO,
    NO_WRITE,
    ALL
  }

  private final Editor myEditor;

  protected OccurrencesChooser(Editor editor) {
    myEditor = editor;
  }

  public static OccurrencesChooser<PsiElement> simpleChooser(Editor editor) {
    return new OccurrencesChooser<>(editor);
  }

  public void showChooser(T selectedOccurrence, List<T> allOccurrences, Pass<ReplaceChoice> callback) {
    callback.pass(allOccurrences.size() > 1 ? ReplaceChoice.ALL : ReplaceChoice.NO);
  }
}
