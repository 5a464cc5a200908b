/*
 * Reports double-quoted Ruby string literals that could be single-quoted and offers a fix that
 * converts them. The visitor skips literals that have substitutions or any escape matched by the
 * pattern. When the option is set, it also skips literals that contain a single quote. The fix
 * checks that the literal has both delimiters and unescapes its content. It then re-escapes
 * backslashes and single quotes and replaces the literal with one parsed from the new text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.strings;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;

public class RubyQuotedStringsInspection extends RubyInspection {
  /**
   * # Bell, ASCII 07h (BEL)
   * # Backspace, ASCII 08h (BS)
   * # Escape, ASCII 1Bh (ESC)
   * # Formfeed, ASCII 0Ch (FF)
   * # Newline, ASCII 0Ah (LF)
   * # Carriage return, ASCII 0Dh (CR)
   * # Space, ASCII 20h (SPC)
   * # Horizontal tab, ASCII 09h (TAB)
   * # Vertical tab, ASCII 0Bh (VT)
   * Any character specified by octal number.
   */
  private final static Pattern ESCAPE_SYMBOL_PATTERN = Pattern.compile("(\\\\)(a|b|c|e|f|n|r|s|t|v|x|u|[0-7])");
  /**
   * Persisted under the attribute name m_ignoreSingleQuote and bound by field name to the checkbox
   * built below, so renaming the field breaks the panel binding.
   */
  @Attribute("m_ignoreSingleQuote") public boolean myIgnoreSingleQuote = false;

  @Nullable
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.quoted.string.label"), this, "myIgnoreSingleQuote");
  }


  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new DoubleQuotedStringVisitor(holder);
  }

  /**
   * Not static, because it reads myIgnoreSingleQuote from the enclosing inspection instance.
   */
  private class DoubleQuotedStringVisitor extends RubyInspectionVisitor {
    DoubleQuotedStringVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRDStringLiteral(@NotNull final RStringLiteral rDStringLiteral) {
      final String content = rDStringLiteral.getContent();
      if (myIgnoreSingleQuote && StringUtil.containsChar(content, '\'')) {
        return;
      }
      if (!rDStringLiteral.hasExpressionSubstitutions()) {
        // Null content is never reported; content with any escape such as \n keeps its double
        // quotes, since the escape would lose its meaning inside single quotes.
        if (content != null && !ESCAPE_SYMBOL_PATTERN.matcher(content).find()) {
          registerProblem(rDStringLiteral, RBundle.message("inspection.quoted.string.msg"), new DoubleQuotedStringFix());
        }
      }
    }
  }

  private static void convertToSingleQuoted(@Nullable final PsiElement stringElement) {
    if (!(stringElement instanceof RDStringLiteralImpl)) {
      return;
    }
    final RDStringLiteralImpl doubleQuotedString = (RDStringLiteralImpl)stringElement;

    final PsiElement left = doubleQuotedString.getStringBeginning();
    final PsiElement right = doubleQuotedString.getStringEnding();
    // Without both delimiter tokens the literal is left unchanged.
    if (left == null || right == null) {
      return;
    }

    // For the content don't, the new text is 'don\'t'.
    final String text = "'" + doConvertToSingleQuoted(doubleQuotedString.getContent()) + "'";
    doubleQuotedString.replace(RubyElementFactory.createElementFromText(doubleQuotedString, text));
  }

  @NotNull
  private static String doConvertToSingleQuoted(@NotNull String doubleQuotedStringContent) {
    doubleQuotedStringContent = doUnescape(doubleQuotedStringContent);
    // Unescaping first and re-escaping afterwards keeps a doubled backslash from the source
    // doubled: a\\b unescapes to a\b and escapes back to a\\b.
    return StringUtil.escapeChars(doubleQuotedStringContent, '\\', '\'');
  }

  @NotNull
  private static String doUnescape(@NotNull final String doubleQuotedStringContent) {
    final StringBuilder result = new StringBuilder();
    for (int i = 0; i < doubleQuotedStringContent.length(); i++) {
      final char currentCharacter = doubleQuotedStringContent.charAt(i);
      if (currentCharacter != '\\') {
        result.append(currentCharacter);
      }
      else if (i + 1 < doubleQuotedStringContent.length() && doubleQuotedStringContent.charAt(i + 1) == '\\') {
        result.append(currentCharacter);
        // Skips the second backslash of the pair so it is not read as the start of another escape.
        i++;
      }
    }
    return result.toString();
  }

  private static class DoubleQuotedStringFix extends RubyFix {
    @Override
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement stringElement = descriptor.getPsiElement();
      // The descriptor element is the literal the visitor reported; convertToSingleQuoted ignores
      // anything that is not a double-quoted literal.
      convertToSingleQuoted(stringElement);
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.quoted.string.fix");
    }
  }
}
