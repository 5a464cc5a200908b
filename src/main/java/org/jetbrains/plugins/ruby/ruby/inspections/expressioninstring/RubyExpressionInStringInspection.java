package org.jetbrains.plugins.ruby.ruby.inspections.expressioninstring;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

/**
 * Looks for string literals that contain non-escaped ruby expressions in #{} form.
 *
 */
public class RubyExpressionInStringInspection extends RubyInspection
{

  /**
   * Pattern for non-escaped expression in strings.
   */
  private static final Pattern PATTERN = Pattern.compile(".*[^\\\\]#\\{.*\\}.*");

  /**
   * Creates instance of visitor class which encapsulates search algorithms.
   *
   * @param holder holder for registering problems in the file.
   * @return instance of Ruby visitor.
   */
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly)
  {
    return new ExpressionInStringVisitor(holder);
  }

  /**
   * Visitor for searching 'String#{expr}' constructions.
   *
   */
  private static class ExpressionInStringVisitor extends RubyInspectionVisitor
  {
    /**
     * Initializes visitor with problems' holder.
     *
     * @param holder holder for registering problems.
     */
    ExpressionInStringVisitor(ProblemsHolder holder)
    {
      super(holder);
    }

    /**
     * Callback used by framework to search string literals inside Ruby files.
     *
     * @param rStringLiteral element to process.
     */
    public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral)
    {
      Matcher matcher = PATTERN.matcher(rStringLiteral.getContent());

      if (matcher.matches())
      {
        registerProblem(rStringLiteral, RBundle.message("inspection.expression.in.string"), new ExpressionInStringFix());
      }
    }
  }

  /**
   * Corrects 'String#{expr}' constructions by turning the literal into a double-quoted string
   * whose double quote characters are escaped.
   *
   */
  private static class ExpressionInStringFix extends RubyFix
  {
    /**
     * This method is overrided to implement a fix
     *
     * @param project    current project
     * @param descriptor problem description.
     * @throws com.intellij.util.IncorrectOperationException
     *          corresponding exception in case of fix failure
     */
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor)
      throws IncorrectOperationException
    {
      PsiElement currentElement = descriptor.getPsiElement();
      // The cast relies on the visitor registering problems only on string literals.
      RStringLiteral stringLiteral = (RStringLiteral) currentElement;

      if (stringLiteral != null)
      {
        String newStringValue = createText(stringLiteral);
        // The replacement text is parsed with the original element as context. The cast assumes
        // the result parses as a single string literal.
        RStringLiteral newLiteral = (RStringLiteral) RubyElementFactory.createElementFromText(currentElement,
          newStringValue);

        stringLiteral.replace(newLiteral);
      }
    }

    /**
     * Creates new string representation.
     *
     * @param literal literal to transform.
     * @return content of the new literal.
     */
    private static String createText(RStringLiteral literal)
    {
      String content = literal.getContent();
      // Existing double quotes are escaped so the new double-quoted literal still ends at the
      // closing quote. For example, content say "hi" #{x} becomes "say \"hi\" #{x}".
      String escaped = content.replace("\"", "\\\"");

      return "\"" + escaped + "\"";
    }

    /**
     * Returns a name of fix group to which this fix belongs
     *
     * @return The name of fix group to which this fix belongs
     */
    @NotNull
    public String getFamilyName()
    {
      return RBundle.message("inspection.expression.in.string.msg");
    }
  }
}
