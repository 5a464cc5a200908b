/*
 * Offers to turn a chain of `+` additions that contains at least one string literal into one
 * double-quoted interpolated string. `getSumArguments` flattens the `+` tree into its leaf
 * operands in source order, and `isAvailable` uses it to find a string literal. `invoke` climbs to
 * the outermost binary expression and builds the new text with `calculateReplacement`. That method
 * renders each leaf through `processArgument`, escaping the content of `NI_STRING` literals. For
 * example, `'a' + x + "b"` becomes `"a#{x}b"`.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;

public class StringSumToSubstitutionIntention extends AbstractRubyIntention {
  /**
   * Characters that `StringUtil.escapeChars` prefixes with a backslash. Escaping `#` stops copied
   * text such as `#{` from turning into interpolation inside the new double-quoted string.
   */
  private static final char[] ESCAPED_CHARS = new char[]{'#'};

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.string.sum.to.substitution");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.string.sum.to.substitution");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;
    // Uses the innermost binary expression at the caret; `invoke` later widens this to the whole
    // chain.
    RMathBinExpressionImpl expr = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RMathBinExpressionImpl.class);
    if (expr == null) {
      return false;
    }
    // The intention is offered only when a flattened operand is a string literal, so `a + b` with
    // no literal is skipped.
    for (PsiElement arg : getSumArguments(expr)) {
      if (arg instanceof RBaseStringImpl) return true;
    }
    return false;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    RMathBinExpressionImpl expr = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RMathBinExpressionImpl.class);
    if (expr == null) return;
    // climb up to the outermost binary expression of the sum
    {
      // Without climbing, a caret on `b` in `'a' + b + c` would convert only the inner `'a' + b`.
      PsiElement parent = expr.getParent();
      while (parent instanceof RMathBinExpressionImpl) {
        expr = (RMathBinExpressionImpl)parent;
        parent = parent.getParent();
      }
    }

    String replacementText = calculateReplacement(expr);
    // Every piece is joined unquoted, so the whole result needs exactly one pair of double quotes.
    replacementText = "\"" + replacementText + "\"";
    PsiElement element = RubyElementFactory.createExpressionFromText(file, replacementText);

    expr.replace(element);
  }

  @NotNull
  private static String escapeReplacementString(@NotNull String replacementText) {
    // Turns `\'` into a plain `'`, because a single quote needs no escape inside double quotes.
    // The order of the steps matters. Backslashes are doubled before `escapeQuotes` and `#`
    // escaping run, so the backslashes those steps add are not doubled again.
    replacementText = replacementText.replaceAll("\\\\'","'");
    replacementText = escapeBackslashes(replacementText);
    replacementText = StringUtil.escapeQuotes(replacementText);
    return StringUtil.escapeChars(replacementText, ESCAPED_CHARS);
  }

  // doubles every single backslash that is not part of an already escaped pair
  @NotNull
  private static String escapeBackslashes(@NotNull String replacementText) {
    // Matches an odd run of backslashes followed by a non-backslash character. So `\d` becomes
    // `\\d` while `\\d` stays as it is. A backslash at the very end has no following character and
    // is left untouched.
    Pattern patternToEscape = Pattern.compile("(?<!\\\\)((?:\\\\\\\\)*)[\\\\]([^\\\\])");
    Matcher matcher = patternToEscape.matcher(replacementText);
    StringBuffer escapedString = new StringBuffer();
    while (matcher.find()) matcher.appendReplacement(escapedString, "$1\\\\\\\\$2");
    matcher.appendTail(escapedString);
    return escapedString.toString();
  }

  @NotNull
  private static String calculateReplacement(@NotNull RMathBinExpressionImpl expr) {
    StringBuilder replacement = new StringBuilder();
    List<PsiElement> args = getSumArguments(expr);
    for (PsiElement arg : args) {
      replacement.append(processArgument(arg));
    }
    return replacement.toString();
  }

  @NotNull
  private static List<PsiElement> getSumArguments(@NotNull RPsiElement expr) {
    // Only a `+` with a right operand is split. Other operators, and a `+` with no right operand,
    // stay whole as one leaf.
    if (expr instanceof RMathBinExpressionImpl &&
        ((RMathBinExpressionImpl)expr).getOperationType() == RubyTokenTypes.tPLUS) {
      RPsiElement leftOperand = ((RMathBinExpressionImpl)expr).getLeftOperand();
      RPsiElement rightOperand = ((RMathBinExpressionImpl)expr).getRightOperand();
      if (rightOperand != null) {
        List<PsiElement> result = new LinkedList<PsiElement>();
        // The left operand is recursed first, which keeps the operands in source order for the
        // left-nested tree of `a + b + c`.
        result.addAll(getSumArguments(leftOperand));
        result.addAll(getSumArguments(rightOperand));
        return result;
      }
    }
    List<PsiElement> result = new LinkedList<PsiElement>();
    result.add(expr);
    return result;
  }

  @NotNull
  private static String processArgument(@NotNull PsiElement arg) {
    StringBuilder content = new StringBuilder();
    if (arg instanceof RBaseStringImpl) {
      RBaseStringImpl baseString = (RBaseStringImpl)arg;
      for (PsiElement e : baseString.getPsiContent()) {
        content.append(e.getText());
      }
      // Only `NI_STRING` content is escaped; other string literals are copied as they are, so
      // their escapes and interpolations carry over unchanged.
      if (baseString.getNode().getElementType() == RubyElementTypes.NI_STRING)  {
        return escapeReplacementString(content.toString());
      }
      else {
        return content.toString();
      }
    }
    else {
      // A non-string operand is embedded as interpolation, so `x.size` becomes `#{x.size}` with
      // its source text unchanged.
      return content.append("#{").append(arg.getText()).append("}").toString();
    }
  }

  public boolean startInWriteAction() {
    return true;
  }
}
