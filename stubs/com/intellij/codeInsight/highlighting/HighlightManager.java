// Stand-in for the host platform's com.intellij.codeInsight.highlighting.HighlightManager.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks occurrences in an editor. The stand-in host draws nothing: it keeps the marked ranges per
 * editor, as [start, end) pairs, for whoever asks.
 */
public class HighlightManager {
  private final Project myProject;
  private final Map<Editor, List<int[]>> myRanges = new WeakHashMap<>();

  public HighlightManager(Project project) {
    myProject = project;
  }

  public static HighlightManager getInstance(Project project) {
    return project.getService(HighlightManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * Attributes, hideByTextChange and outHighlighters are ignored here; the platform adds each
   * highlighter it creates to outHighlighters.
   */
  public synchronized void addOccurrenceHighlights(Editor editor, PsiElement[] elements, TextAttributes attributes,
                                                   boolean hideByTextChange, Collection<RangeHighlighter> outHighlighters) {
    List<int[]> ranges = myRanges.computeIfAbsent(editor, e -> new ArrayList<>());
    for (PsiElement element : elements) {
      ranges.add(new int[]{element.getTextRange().getStartOffset(), element.getTextRange().getEndOffset()});
    }
  }

  /** Drops the editor's marks; false when the highlighter was not one of them. */
  public synchronized boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    // Always false here and drops nothing; the platform removes the given highlighter.
    return false;
  }

  public synchronized void clear(Editor editor) {
    myRanges.remove(editor);
  }
}
