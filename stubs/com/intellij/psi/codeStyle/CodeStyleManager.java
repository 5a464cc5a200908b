// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleManager.
package com.intellij.psi.codeStyle;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.PlainFormatter;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Reformats code through the formatting model that the language registers, with the plain formatter. */
public class CodeStyleManager {
  private static final Map<Project, CodeStyleManager> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected CodeStyleManager(Project project) {
    myProject = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, CodeStyleManager::new);
  }

  public Project getProject() {
    return myProject;
  }

  private CodeStyleSettings settings() {
    return com.intellij.application.options.CodeStyle.getSettings(myProject);
  }

  /** Formats the range of the file; false when the file's language has no formatter. */
  private boolean format(PsiFile file, TextRange range, boolean indentOnly) {
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forContext(file);
    if (builder == null) return false;
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(file);
    if (document != null) PsiDocumentManager.getInstance(myProject).commitDocument(document);
    FormattingModel model = builder.createModel(file, settings());
    CommonCodeStyleSettings.IndentOptions options = settings().getIndentOptions(file.getFileType());
    new PlainFormatter(options).format(model, range, indentOnly);
    return true;
  }

  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    return reformat(element, false);
  }

  public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    SmartPsiElementPointer<PsiElement> pointer = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(element);
    // The canChangeWhiteSpacesOnly argument is ignored here, so the whole range is formatted,
    // while the platform limits the change to whitespace when it is true.
    format(file, element instanceof PsiFile ? file.getTextRange() : element.getTextRange(), false);
    PsiElement result = pointer.getElement();
    return result != null ? result : element;
  }

  public void reformatText(PsiFile file, int startOffset, int endOffset) throws IncorrectOperationException {
    format(file, new TextRange(startOffset, endOffset), false);
  }

  public void reformatText(PsiFile file, java.util.Collection<? extends TextRange> ranges) throws IncorrectOperationException {
    for (TextRange range : ranges) format(file, range, false);
  }

  public void adjustLineIndent(PsiFile file, TextRange rangeToAdjust) throws IncorrectOperationException {
    format(file, rangeToAdjust, true);
  }

  public int adjustLineIndent(PsiFile file, int offset) throws IncorrectOperationException {
    format(file, new TextRange(offset, offset), true);
    // The offset comes back as it was given, not moved by the indent inserted before it, while the
    // platform returns the offset after the adjustment.
    return offset;
  }

  public int adjustLineIndent(Document document, int offset) {
    PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
    return file == null ? offset : adjustLineIndent(file, offset);
  }
}
