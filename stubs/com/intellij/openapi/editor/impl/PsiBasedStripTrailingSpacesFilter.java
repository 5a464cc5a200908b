// Stand-in for the host platform's com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter.
package com.intellij.openapi.editor.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.BitSet;

/**
 * Says on which lines of a document trailing spaces may be stripped: all, except the lines of the ranges
 * that the language's processing of the file disables.
 */
public abstract class PsiBasedStripTrailingSpacesFilter {
  private final Document myDocument;
  /**
   * Nothing here reads these lines back; the platform's filter answers per line whether stripping
   * is allowed.
   */
  private final BitSet myDisabledLines = new BitSet();

  protected PsiBasedStripTrailingSpacesFilter(Document document) {
    myDocument = document;
  }

  protected abstract void process(PsiFile psiFile);

  /** Keeps the trailing spaces on the lines of the range (all of them, or all but the last when told so). */
  protected void disableRange(TextRange range, boolean includeEndLine) {
    int start = myDocument.getLineNumber(range.getStartOffset());
    int end = myDocument.getLineNumber(range.getEndOffset());
    myDisabledLines.set(start, includeEndLine ? end + 1 : Math.max(start, end));
  }

  public void process(PsiFile file, boolean ignored) {
    process(file);
  }

  public Document getDocument() {
    return myDocument;
  }

  /** Makes a filter for the documents of the languages it applies to. */
  public abstract static class Factory {
    protected abstract PsiBasedStripTrailingSpacesFilter createFilter(Document document);

    protected abstract boolean isApplicableTo(Language language);

    public PsiBasedStripTrailingSpacesFilter createFilter(Project project, Document document, PsiFile file) {
      if (file == null || !isApplicableTo(file.getLanguage())) return null;
      PsiBasedStripTrailingSpacesFilter filter = createFilter(document);
      filter.process(file);
      return filter;
    }
  }
}
