// Stand-in for the host platform's annotation holder: keeps the annotations and runs a file's annotators.
package com.intellij.lang.annotation;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** The annotations made so far; and the run of the annotators registered for a file's languages. */
public class AnnotationHolderImpl implements AnnotationHolder {
  private static final LanguageExtension<Annotator> ANNOTATORS = new LanguageExtension<>("com.intellij.annotator");
  @SuppressWarnings("rawtypes")
  private static final LanguageExtension<ExternalAnnotator> EXTERNAL_ANNOTATORS = new LanguageExtension<>("com.intellij.externalAnnotator");

  private final List<Annotation> myAnnotations = new ArrayList<>();
  private final boolean myBatchMode;

  public AnnotationHolderImpl(boolean batchMode) {
    myBatchMode = batchMode;
  }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message, null);
    myAnnotations.add(annotation);
    return annotation;
  }

  @Override
  public boolean isBatchMode() {
    return myBatchMode;
  }

  public List<Annotation> getAnnotations() {
    return myAnnotations;
  }

  /** Runs the annotators of each root of the file on each of its elements, then the external annotators. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static List<Annotation> annotate(PsiFile file) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl(true);
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      Language language = root.getLanguage();
      List<Annotator> annotators = ANNOTATORS.allForLanguage(language);
      if (!annotators.isEmpty()) walk(root, annotators, holder);
      for (ExternalAnnotator external : EXTERNAL_ANNOTATORS.allForLanguage(language)) {
        // Here the editor is always null and hasErrors always false. In the editor, the platform
        // passes the open editor and whether errors were found.
        Object info = external.collectInformation(root, null, false);
        if (info == null) continue;
        Object result = external.doAnnotate(info);
        if (result != null) external.apply(root, result, holder);
      }
    }
    return holder.getAnnotations();
  }

  private static void walk(PsiElement element, List<Annotator> annotators, AnnotationHolder holder) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      walk(child, annotators, holder);
    }
    for (Annotator annotator : annotators) annotator.annotate(element, holder);
  }
}
