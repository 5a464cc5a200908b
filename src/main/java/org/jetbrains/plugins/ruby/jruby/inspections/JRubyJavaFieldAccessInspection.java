/*
 * Reports Ruby references that resolve to Java fields, at error level and enabled by default. Both
 * dot and colon references go through one method. It resolves the reference to a symbol, or else
 * searches the receiver's symbol hierarchy for a Java field named by the command. An enum constant
 * reached with a dot is reported with a quick fix that rewrites the last dot as "::". Any other
 * field that is not public is reported with no fix.
 */
package org.jetbrains.plugins.ruby.jruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.util.IncorrectOperationException;

import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class JRubyJavaFieldAccessInspection extends RubyInspection {

  /**
   * Returned by getShortName as the inspection's identifier, so it must stay stable for saved
   * settings and suppressions that refer to it.
   */
  @NonNls
  private static final String SHORT_NAME = "JRubyJavaFieldAccessInspection";

  @Override
  @NotNull
  @Nls
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.jruby.name");
  }

  @Override
  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.jruby.java.field.access.name");
  }

  @Override
  @NotNull
  @NonNls
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new JRubyJavaFieldAccessVisitor(holder);
  }

  /**
   * Both visit overrides delegate to processReference, so "A.b" and "A::b" are checked by the same
   * rules and differ only in the enum-constant branch.
   */
  private static class JRubyJavaFieldAccessVisitor extends RubyInspectionVisitor {

    JRubyJavaFieldAccessVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRColonReference(final RColonReference rColonReference) {
      processReference(rColonReference);
    }

    @Override
    public void visitRDotReference(final RDotReference rDotReference) {
      processReference(rDotReference);
    }

    /**
     * Gets a symbol by direct resolution first and falls back to a field lookup only when that
     * yields nothing. Then it reports only when the symbol's PSI element is a Java field.
     */
    private void processReference(final RReference reference) {
      Symbol contextSymbol = ResolveUtil.resolveToSymbolWithCaching(reference.getReference());
      //If resolved symbol is null, then try to resolve it manually
      if (contextSymbol == null) {
        // The Optional chain is empty when the receiver is null, has no reference, or resolves to
        // no symbol, so the fallback lookup is skipped in each of those cases.
        final Optional<Symbol> receiverSymbol =
            Optional.ofNullable(reference.getReceiver()).map(PsiElement::getReference).map(ResolveUtil::resolveToSymbolWithCaching);
        final String referenceCommand = reference.getCommand();
        if (receiverSymbol.isPresent() && StringUtil.isNotEmpty(referenceCommand)) {
          // The lookup is limited to the Java field symbol type, so a Java method with the same
          // name as the command is not picked up here.
          contextSymbol = SymbolUtil.lookupSymbolInHierarchy(receiverSymbol.get(), referenceCommand, JavaSymbolTypes.JAVA_FIELD.asSet(), reference);
        }
      }
      if (contextSymbol == null) {
        return;
      }
      final PsiElement concreteSymbol = contextSymbol.getPsiElement();
      // Symbols backed by anything other than a Java field, such as methods or Ruby definitions,
      // produce no problem.
      if (!(concreteSymbol instanceof PsiField)) {
        return;
      }
      final PsiField psiField = (PsiField)concreteSymbol;
      // The enum check comes first, so a dotted enum constant gets the enum message and fix
      // whatever its modifiers. A colon-style enum reference falls through to the public-modifier
      // check instead.
      if (psiField instanceof PsiEnumConstant && reference instanceof RDotReference) {
        registerProblem(reference, RBundle.message("inspection.jruby.java.field.access.enum.message"),
                        new JRubyJavaFieldAccessFix());
      }
      else if (!psiField.hasModifierProperty(PsiModifier.PUBLIC)) {
        // Private, protected and package-private fields are reported here, without a quick fix.
        registerProblem(reference, RBundle.message("inspection.jruby.java.field.access.message"));
      }
    }

    /**
     * Registered only from the dotted enum-constant branch, so the descriptor's element is always
     * an RDotReference and the cast in doFix holds.
     */
    private static class JRubyJavaFieldAccessFix extends RubyFix {

      @Override
      protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor)
          throws IncorrectOperationException {
        final RDotReference currentReference = (RDotReference)descriptor.getPsiElement();
        final String referenceText = currentReference.getText();
        // Only the last dot is replaced, so "java.awt.Color.RED" gives index 14 and the text
        // "java.awt.Color::RED", and the qualifier's own dots stay as they are.
        final int lastDotIndex = referenceText.lastIndexOf('.');
        final String newReferenceText = referenceText.substring(0, lastDotIndex) + "::" + referenceText.substring(lastDotIndex + 1);
        // The new expression is parsed in the context of the current reference and then put in its
        // place in the tree.
        final RExpression newExpression = RubyElementFactory.createExpressionFromText(currentReference, newReferenceText);
        currentReference.replace(newExpression);
      }

      @NotNull
      @Override
      public String getFamilyName() {
        return RBundle.message("inspection.jruby.java.field.access.enum.fix");
      }
    }
  }
}
