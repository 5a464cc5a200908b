/*
 * Expands a postfix template whose text is a Ruby expression with $name$ variables around the
 * expression the user selected. Subclasses supply the template string and name the node of its
 * parsed form that stands where the selection goes. createTemplateElement parses a plain-text copy
 * of that string. expandForChooseExpression uses the parse to decide on parentheses, deletes the
 * selected text from the document, and starts a live template whose expr variable holds the
 * original text.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;

abstract class RubyExpressionStringBasedPostfixTemplate<T extends RExpression> extends RubyStringBasedPostfixTemplate {

  final static String END_VARIABLE = "$END$";
  final static String IDENTIFIER_VARIABLE = "$identifier$";
  final static String EXPR_VARIABLE = "$expr$";

  /**
   * Matches a $name$ variable and captures the name, so $identifier$ can become the bare word
   * identifier.
   */
  private static final @NotNull Pattern VARIABLE_PATTERN = Pattern.compile("\\$([_a-zA-Z][_a-zA-Z0-9]*)\\$");

  RubyExpressionStringBasedPostfixTemplate(@NotNull String name,
                                           @NotNull String example,
                                           @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  RubyExpressionStringBasedPostfixTemplate(@NotNull String name,
                                           @NotNull String key,
                                           @NotNull String example,
                                           @NotNull PostfixTemplateExpressionSelector selector,
                                           @Nullable PostfixTemplateProvider provider) {
    super(name, key, example, selector, provider);
  }

  @NotNull
  public abstract String getTemplateString(@NotNull PsiElement element);

  @NotNull
  public abstract RPsiElement getPlaceholderExpression(@NotNull T newExprTemplate);

  @NotNull
  protected T createTemplateElement(@NotNull PsiElement element) {
    // This makes the template string parseable: for "$identifier$$END$ if $expr$", removing $END$
    // and unwrapping names gives "identifier if expr", which is parsed in the context of element.
    // The unchecked cast assumes the subclass's string parses to T.
    String text = getTemplateString(element);
    text = StringUtil.replace(text, END_VARIABLE, "");
    text = VARIABLE_PATTERN.matcher(text).replaceAll("$1");

    return (T)RubyElementFactory.createExpressionFromText(element, text);
  }

  @SuppressWarnings("unused")
  public final void expandForChooseExpression(@NotNull PsiElement expr, @NotNull Editor editor) {
    // The selected text is deleted before the template starts and is carried back in through the
    // expr variable.
    PsiElement elementForRemoving = getElementToRemove(expr);
    editor.getDocument().deleteString(elementForRemoving.getTextRange().getStartOffset(), elementForRemoving.getTextRange().getEndOffset());
    TemplateManager manager = TemplateManager.getInstance(expr.getProject());

    // This is the nearest RPsiElement at or above expr; requireNonNull throws NullPointerException
    // if there is none.
    RPsiElement rExpr = Objects.requireNonNull(PsiTreeUtil.getParentOfType(expr, RPsiElement.class, false));
    T exprTemplate = createTemplateElement(expr);
    // The selection is wrapped in parentheses when it would need them at the placeholder's spot in
    // the parsed template. The whole template text is wrapped when the parsed template would need
    // them in place of the selection.
    String sourceExprText = parenthesizeIfNeeded(expr.getText(), getPlaceholderExpression(exprTemplate), rExpr);
    String templateString = parenthesizeIfNeeded(getTemplateString(expr), rExpr, exprTemplate);
    Template template = manager.createTemplate("", "Ruby postfix templates", templateString);
    template.setToReformat(shouldReformat());
    // expr starts filled with the selected text and identifier starts empty; neither forces a
    // stop, and setVariables may add more variables.
    template.addVariable("expr", new TextExpression(sourceExprText), false);
    final TextExpression identifier = new TextExpression("");
    template.addVariable("identifier", identifier, identifier, false);
    setVariables(template, expr);
    manager.startTemplate(editor, template);
  }

  @NotNull
  private static String parenthesizeIfNeeded(@NotNull String text,
                                             @NotNull RPsiElement oldExpr,
                                             @NotNull RPsiElement newExpr) {
    if (RubyReplaceExpressionUtil.isNeedParenthesis(oldExpr, newExpr)) {
      return "(" + text + ")";
    }
    return text;
  }
}
