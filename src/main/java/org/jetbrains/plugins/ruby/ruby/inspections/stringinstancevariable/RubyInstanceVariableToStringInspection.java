/*
 * Reports string substitutions written without braces, such as #@var or #$var, and offers a fix
 * that rewrites them with braces. The visitor checks the node shape of each substitution: it must
 * have no compound statement and exactly two child nodes. The first child must be a DVAR marker,
 * and the second an instance variable, numbered parameter or global. The fix checks again for the
 * braceless case, then rebuilds the whole enclosing double-quoted literal from text and swaps it
 * into the tree.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.stringinstancevariable;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;

public class RubyInstanceVariableToStringInspection extends RubyInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // A new visitor is made for each call and bound to the holder that collects the problems it
    // registers.
    return new RubyInstanceVariableToStringVisitor(holder);
  }

  private static class RubyInstanceVariableToStringVisitor extends RubyInspectionVisitor {

    RubyInstanceVariableToStringVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRExpressionSubstitution(final RExpressionSubstitution rExpressionSubstitution) {
      final RCompoundStatement statement = rExpressionSubstitution.getCompoundStatement();
      // only braceless substitutions such as #@var are handled
      if (statement != null) {
        return;
      }
      // A null filter returns all child nodes, so the count of two below admits only the marker
      // followed by the variable, with nothing else between or after them.
      final ASTNode[] children = rExpressionSubstitution.getNode().getChildren(null);
      if (children.length != 2) {
        return;
      }
      final ASTNode dvarNode = children[0];
      // The first child must be the DVAR token that starts a braceless substitution; any other
      // shape is left alone.
      if (dvarNode == null || !RubyTokenTypes.tSTRING_DVAR.equals(dvarNode.getElementType())) {
        return;
      }
      final ASTNode varNode = children[1];
      if (varNode == null) {
        return;
      }
      final IElementType varNodeType = varNode.getElementType();

      // Numbered parameters share the instance-variable message; globals get their own message
      // below, and every other variable kind goes unreported.
      if (RubyStubElementTypes.INSTANCE_VARIABLE.equals(varNodeType) || RubyElementTypes.NUMBERED_PARAMETER.equals(varNodeType)) {
        registerProblem(
          rExpressionSubstitution,
          RBundle.message("inspection.instance.variable.to.string"),
          new RubyInstanceVariableToStringFix()
        );
      }
      else if (RubyStubElementTypes.GLOBAL.equals(varNodeType)) {
        registerProblem(
          rExpressionSubstitution,
          RBundle.message("inspection.global.variable.to.string"),
          new RubyInstanceVariableToStringFix()
        );
      }
    }
  }

  private static class RubyInstanceVariableToStringFix extends RubyFix {
    @Override
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement element = descriptor.getPsiElement();
      // The cast relies on the descriptor pointing at the substitution the visitor registered.
      final RCompoundStatement statement = ((RExpressionSubstitution)element).getCompoundStatement();
      // only braceless substitutions such as #@var are handled
      if (statement != null) {
        return;
      }
      final PsiElement string = element.getParent();
      // Only a substitution that sits directly inside a double-quoted literal is rewritten;
      // otherwise the fix does nothing.
      if (!(string instanceof RDStringLiteralImpl)) {
        return;
      }

      final String stringText = string.getText();
      final String elementText = element.getText();
      // The last child is the variable node, so for #@a the replacement text is #{@a}.
      final PsiElement varElement = element.getLastChild();
      if (varElement == null) {
        return;
      }
      final String replacementText = "#{" + varElement.getText() + "}";
      // Every occurrence of the substitution text that no name character follows is swapped, so
      // "#@a and #@a" becomes "#{@a} and #{@a}" in one fix, while "#@ab" stays.
      final String replacement =
        stringText.replaceAll(Pattern.quote(elementText) + "(?!\\w)", Matcher.quoteReplacement(replacementText));
      // The replacement covers the whole literal text, so a new literal is parsed from it in the
      // context of the old one and replaces it in the tree, instead of the substitution being
      // edited on its own.
      final RPsiElement generated = RubyElementFactory.createElementFromText(string, replacement);
      string.replace(generated);
    }

    @NotNull
    public String getFamilyName() {
      // Instance-variable, numbered-parameter and global reports all use this one fix family name.
      return RBundle.message("inspection.instance.variable.to.string.fix");
    }
  }
}
