/*
 * Finds the Ruby call around a PSI element, works out which method it calls, looks up that
 * method's parameter-definition expression in ParamDefManager and matches the call's arguments
 * against it. Matching starts at the call's first argument, with the element as the target. The
 * results are turned into references: one ParamDefReference for the element, or, for a string made
 * of several parts, one reference per child expression of the matched ParamDef, each covering only
 * its own range. Matching yields null in dumb mode, outside a call, inside array indexing, or when
 * the method has no definition.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ParamDefMatcher {
  /**
   * All members are static, so the class is never instantiated.
   */
  private ParamDefMatcher() {
  }

  @Nullable
  public static MatchResult match(@NotNull PsiElement element) {
    return match(element, false);
  }

  @Nullable
  public static MatchResult match(@NotNull PsiElement element, boolean allowFQN) {
    // Resolving the called method needs indexes, which are unavailable in dumb mode, so no match
    // is attempted.
    if (DumbService.isDumb(element.getProject())) return null;

    // The search includes the element itself and stops at a binary expression, so an element
    // inside an operator expression is never attributed to a call outside it.
    RCall rCall = PsiTreeUtil.getParentOfType(element, RCall.class, false, RBinaryExpression.class);
    // Index expressions such as `a[x]` are calls in the PSI but are excluded from matching.
    if (rCall != null && !(rCall instanceof RArrayIndexing)) {
      if (RConstantImpl.isDummyIdentifier(rCall.getPsiCommand())) {
        // the command is a completion placeholder, use the call enclosing it instead
        rCall = PsiTreeUtil.getParentOfType(PsiTreeUtil.prevLeaf(rCall.getPsiCommand()), RCall.class);
        if (rCall == null) return null;
      }
      final PsiElement psiCommand = rCall.getPsiCommand();

      final ParamDefManager paramDefManager = ParamDefManager.getInstance();
      // A name that is a valid method name but has no registered param def is rejected here,
      // before any resolve; other names still go on to resolution below.
      final Set<String> shortParamdefsMethodsNames = paramDefManager.getMethodNames();
      if (psiCommand instanceof RPossibleCall) {
        final String shortCallName = ((RPossibleCall)psiCommand).getCommand();
        if (shortCallName != null && !shortParamdefsMethodsNames.contains(shortCallName) && TextUtil.isMethodName(shortCallName)) {
          // any calls to unknown methods would not match
          return null;
        }
      }

      FQN fqn = null;
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        String text = psiCommand.getText();
        if (allowFQN || text.startsWith("TestParamdef")) {
          // convert old style usages in tests
          fqn = NewBaseParamDefProvider.fromLegacyString(text);
        }
      }
      // Normal path: the command's reference is resolved to a symbol through the caching resolver,
      // and the symbol's FQN including nesting is used.
      if (fqn == null) {
        Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(psiCommand.getReference(), true);
        if (symbol != null) {
          fqn = symbol.getFQNWithNesting();
        }
      }
      if (fqn == null) return null;

      final ParamDefExpression expr = paramDefManager.getParamDefExpression(fqn);
      if (expr == null) return null;

      // The expression walks the arguments from the first one and reports what lines up with the
      // target element.
      MatchContext ctx = new MatchContext(element, rCall, rCall.getCallArguments().getFirstElement());
      return expr.match(ctx);
    }
    return null;
  }

  @Nullable
  public static MatchResult match(@NotNull PsiElement element, @NotNull ParamDefExpression expr) {
    RCall rCall = PsiTreeUtil.getParentOfType(element, RCall.class, false, RBinaryExpression.class);
    if (rCall != null && !(rCall instanceof RArrayIndexing)) {
      MatchContext ctx = new MatchContext(element, rCall, rCall.getCallArguments().getFirstElement());
      return expr.match(ctx);
    }
    return null;
  }

  @Nullable
  public static ParamDefReference createParamDefReference(@NotNull RPsiElement element, @Nullable PsiReference originalRef) {
    MatchResult result = match(element);
    return result != null ?
           new ParamDefReference(element, result.getAlternatives(), result.getContext(), originalRef) :
           null;
  }

  @NotNull
  public static PsiReference[] createComplexStringParamDefReferences(@NotNull RPsiElement element) {
    MatchResult result = match(element);
    if (result != null) {
      List<PsiReference> refs = new SmartList<>();
      ParamDef paramDef = result.getParamDef();
      ParamDefExpression[] childParamDefExprs = paramDef.getChildrenParamDefExpressions();
      for (ParamDefExpression expr : childParamDefExprs) {
        MatchResult childRefResult = match(element, expr);
        if (childRefResult != null) {
          RubyCallArgumentContext context = childRefResult.getContext();
          refs.add(new StringParamDefReference(element, childRefResult.getAlternatives(), context, childRefResult.getParamDef().getRange(context)));
        }
      }
      return refs.toArray(PsiReference.EMPTY_ARRAY);
    }
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * Reference that covers only a sub-range of its element, so several of them can sit on one
   * string.
   */
  private static class StringParamDefReference extends ParamDefReference {
    private final TextRange myRange;

    StringParamDefReference(@NotNull RPsiElement element,
                            @NotNull List<ParamDef> alternatives,
                            RubyCallArgumentContext context, @NotNull TextRange range) {
      super(element, alternatives, context, null);
      myRange = range;
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
      return myRange;
    }

    /**
     * The range is part of equality, so references over different parts of one element are kept
     * distinct even when their alternatives are the same.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;
      StringParamDefReference reference = (StringParamDefReference)o;
      return Objects.equals(myRange, reference.myRange);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), myRange);
    }
  }
}
