/*
 * Rewrites a single-line ERB tag whose Ruby code starts with # into ERB comment syntax.
 * isAvailable requires an ERB base language and a caret inside such an injection tag. invoke finds
 * the same tag and replaces its whole text in the document with <%#, the text after the first #,
 * and %>. It then commits the document so the PSI matches the edit.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;

public class ErbCommentConvertIntention implements IntentionAction {

  /**
   * The same message is used for both the action text and the family name.
   */
  public static final String MESSAGE = RBundle.message("ruby.intentions.erb.convert.name");
  private static final String ERB_COMMENT_PREFIX = "<%#";
  private static final String ERB_COMMENT_POSTFIX = "%>";

  @NotNull
  public String getText() {
    return MESSAGE;
  }

  @NotNull
  public String getFamilyName() {
    return MESSAGE;
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!(file.getViewProvider().getBaseLanguage() instanceof ERbLanguage)) {
      return false;
    }
    PsiElement elementAt = file.getViewProvider().findElementAt(editor.getCaretModel().getOffset(), ERbLanguage.RHTML);
    ERbRubyInjectionTag injectionTag = PsiTreeUtil.getParentOfType(elementAt, ERbRubyInjectionTag.class);
    if (injectionTag == null) {
      return false;
    }
    String text = injectionTag.getTagText().trim();
    // Leading whitespace before # is allowed by the trim. Tag text that spans several lines is
    // refused.
    return text.startsWith("#") && !text.contains("\n");
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement elementAt = file.getViewProvider().findElementAt(editor.getCaretModel().getOffset(), ERbLanguage.RHTML);
    ERbRubyInjectionTag element = PsiTreeUtil.getParentOfType(elementAt, ERbRubyInjectionTag.class);
    if (element == null) {
      return;
    }
    String text = element.getTagText();
    TextRange range = element.getTextRange();

    Document document = editor.getDocument();

    // Everything up to and including the first # is dropped. For tag text " # note " the result is
    // <%# note %>. The # is not checked again here; isAvailable has already required it.
    document.replaceString(range.getStartOffset(), range.getEndOffset(), ERB_COMMENT_PREFIX + text.substring(text.indexOf("#") + 1) + ERB_COMMENT_POSTFIX);

    // The edit went straight to the document, so committing brings the PSI up to date for later
    // reads.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  public boolean startInWriteAction() {
    return true;
  }
}
