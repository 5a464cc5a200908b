/*
 * Marks syntax as deprecated in two cases. The first is a colon right after an if condition or a
 * when clause's values when the element's language level is Ruby 1.8. The second is an identifier
 * listed in a table of old call names, checked only when the module's SDK is JRuby. The colon fix
 * parses a small if/then template and splices its space and "then" tokens in where the colon was.
 * The identifier fix swaps in the replacement name mapped from the identifier's text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.deprecatedsyntax;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RubyDeprecatedSyntaxInspection extends RubyInspection {
  /**
   * Maps old identifier text to its replacement. The visitor reads it to decide whether to report,
   * and the fix reads it again to get the new text.
   */
  private static final Map<String, String> DEPRECATED_CALLS = new HashMap<>();

  static {
    DEPRECATED_CALLS.put("include_class", "java_import");
  }


  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyDeprecatedSyntaxVisitor(holder);
  }

  /**
   * Compares the language level resolved for the element, so files or modules set to other levels
   * are never flagged for the colon syntax.
   */
  private static boolean isRuby18(@NotNull RPsiElement element) {
    return RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(element) == LanguageLevel.RUBY18;
  }

  private static class RubyDeprecatedSyntaxVisitor extends RubyInspectionVisitor {

    RubyDeprecatedSyntaxVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRIfStatement(RIfStatement ifStatement) {
      PsiElement condition = ifStatement.getCondition();
      if (condition == null) return;
      // Only the sibling right after the condition is checked, so a colon is found only when it
      // directly follows the condition node.
      PsiElement symbol = condition.getNextSibling();
      if (isRuby18(ifStatement) &&
          ifStatement.getCondition() != null &&
          symbol != null &&
          ":".equals(symbol.getText())) {
        registerProblem(symbol, RBundle.message("inspection.deprecated.syntax.ruby19"), ProblemHighlightType.LIKE_DEPRECATED, new Ruby19DeprecatedIfSyntaxFix());
      }
    }

    @Override
    public void visitRWhenCase(RWhenCase rWhenCase) {
      RPsiElement caseExpression = rWhenCase.getCaseExpression();
      // A when clause whose values are not an expression list is ignored.
      if (!(caseExpression instanceof RListOfExpressions)) return;
      PsiElement symbol = caseExpression.getNextSibling();
      // The same colon fix is reused here; its doFix tells if and when apart by what comes before
      // the colon.
      if (isRuby18(rWhenCase) && symbol != null && ":".equals(symbol.getText())) {
        registerProblem(symbol, RBundle.message("inspection.deprecated.syntax.ruby19"), ProblemHighlightType.LIKE_DEPRECATED, new Ruby19DeprecatedIfSyntaxFix());
      }
    }

    @Override
    public void visitRIdentifier(RIdentifier rIdentifier) {
      // Every identifier causes a module and SDK lookup, and any non-JRuby SDK ends the check
      // before the table is consulted.
      Module module = ModuleUtilCore.findModuleForPsiElement(rIdentifier);
      Sdk rubySdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (!JRubySdkUtil.isJRubySDK(rubySdk)) return;
      String text = rIdentifier.getText();
      // Example: the text "include_class" maps to "java_import", so that identifier is reported
      // with a fix that offers "java_import".
      String replace = DEPRECATED_CALLS.get(text);

      if (replace != null) {
        registerProblem(rIdentifier, RBundle.message("inspection.deprecated.syntax"),
                     ProblemHighlightType.LIKE_DEPRECATED, new ConvertToRecommendedSymbolFix(replace));
      }
    }
  }

  private static class ConvertToRecommendedSymbolFix extends RubyFix {
    @NotNull
    private final String replace;

    ConvertToRecommendedSymbolFix(@NotNull String replace) {
      this.replace = replace;
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      PsiElement element = descriptor.getPsiElement();
      if (!(element instanceof RIdentifier)) return;
      RIdentifier identifier = (RIdentifier)element;
      // If the text no longer matches a table key when the fix runs, the lookup gives null and
      // nothing is replaced.
      String replace = DEPRECATED_CALLS.get(identifier.getText());
      if (replace != null) {
        // The replacement text is parsed as a Ruby element in the identifier's context and then
        // swapped in for it.
        RPsiElement newVar = RubyElementFactory.createElementFromText(identifier, replace);
        identifier.replace(newVar);
      }
    }

    @NotNull
    @Override
    public String getName() {
      // The fix name includes the replacement, for example "java_import".
      return RBundle.message("inspection.deprecated.syntax.fix2", replace);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.deprecated.syntax.fix2.family.name");
    }
  }

  private static class Ruby19DeprecatedIfSyntaxFix extends RubyFix {

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      PsiElement element = descriptor.getPsiElement(); //colon
      // When the colon comes right after an RCondition, the enclosing if statement is edited;
      // otherwise the nearest enclosing when clause is edited.
      PsiElement statementParent = element.getPrevSibling() instanceof RCondition ? PsiTreeUtil.getParentOfType(element, RIfStatement.class) : PsiTreeUtil.getParentOfType(element, RWhenCase.class);
      if (statementParent == null) return;
      // The template is parsed only to borrow tokens: the sibling after the condition's next
      // sibling should be "then", and the sibling after the template's first child should be the
      // space before it.
      PsiElement newVar = RubyElementFactory.createElementFromText(element, "if a then\n  b\nend\n");
      PsiElement then = ((RIfStatement)newVar).getCondition().getNextSibling().getNextSibling();
      PsiElement theSpace = newVar.getChildren()[0].getNextSibling();
      // If either token cannot be found in the template, the fix returns before any edit.
      if (then == null || theSpace == null) return;
      // insert a space before the colon, then replace the colon with "then"
      CodeEditUtil.addChild(statementParent.getNode(), theSpace.getNode(), element.getNode());
      CodeEditUtil.replaceChild(statementParent.getNode(), element.getNode(), then.getNode());
      // Reformatting the statement fixes the spacing left by the inserted space and "then".
      CodeEditUtil.markToReformat(statementParent.getNode(), true);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.deprecated.syntax.fix1");
    }
  }
}
