/*
 * Finds Ruby constructs that can invoke a method and hands each one that resolves to a single
 * callable to the subclass's processCall. The constructs are explicit calls, bare identifiers,
 * references (including the target of an assignment) and a bare `super` inside a method. Each
 * visit method first drops elements that another visit method covers or that cannot be calls. All
 * but the `super` case then go through resolveAndProcessCall, which resolves the element, maps its
 * actual arguments onto the declared parameters with ArgMapping and calls processCall. For
 * `super`, the mapping is built from the enclosing method's own parameters instead. Any failure
 * along the way, such as no reference, no unique target, unknown parameters or no mapping,
 * silently skips the element, so processCall is only reached with a non-null mapping.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

/**
 * Base class for method-assisted inspections.
 */
public abstract class MethodCallInspectionVisitorBase extends RubyInspectionVisitor {
  public MethodCallInspectionVisitorBase(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(@NotNull RCall call) {
    // The call's command is what gets resolved, but the whole call is passed on as the element to
    // highlight.
    resolveAndProcessCall(call, call.getPsiCommand(), call.getArguments());
  }

  @Override
  public void visitRPseudoConstant(RPseudoConstant rPseudoConstant) {
    // Compares the source text against the token type's string form to detect the `super` keyword.
    if (RubyTokenTypes.kSUPER.toString().equals(rPseudoConstant.getText())) {
      RContainer container = rPseudoConstant.getParentContainer();
      if (container instanceof RMethod) {
        RCall call = RCallNavigator.getByCommand(rPseudoConstant);
        // A `super` that is the command of an RCall is handled by visitRCall. This branch covers
        // only a bare `super`, which in Ruby implicitly forwards the enclosing method's arguments.
        if (call == null) {
          final Symbol superSymbol = ResolveUtil.resolveToSymbolWithCaching(rPseudoConstant.getReference());
          final Symbol currentSymbol = SymbolUtil.getSymbolByContainer(container);
          if (!(superSymbol instanceof CallableSymbol && currentSymbol instanceof CallableSymbol)) {
            return;
          }
          final List<ArgumentInfo> argumentInfos = ((CallableSymbol) currentSymbol).getArgumentInfos();
          final List<ArgumentInfo> superArgumentInfos = ((CallableSymbol) superSymbol).getArgumentInfos();
          if (argumentInfos == null || superArgumentInfos == null) {
            return;
          }
          final PsiElement superDeclaration = superSymbol.getPsiElement();
          if (!(superDeclaration instanceof RMethod)) {
            return;
          }

          // The enclosing method's parameters play the role of the call arguments here. The same
          // method's arguments are also passed as callArgs to processCall, so the mapping and the
          // argument list describe the same elements.
          final Map<ArgumentInfo, ArgMapping.MappingRange> mapping =
            ArgMapping.getSuper(superArgumentInfos, argumentInfos);
          if (mapping == null) {
            return;
          }
          processCall((CallableSymbol)superSymbol, rPseudoConstant, ((RMethod)container).getArguments(),
                      mapping);
        }
      }
    }
  }

  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    // An identifier used as a call command, or as either side of a reference, is reached through
    // visitRCall or visitRReference. Skipping it here keeps it from being processed twice.
    if (RCallNavigator.getByCommand(rIdentifier) != null
        || RReferenceNavigator.getReferenceByLeftPart(rIdentifier) != null
        || RReferenceNavigator.getReferenceByRightPart(rIdentifier) != null) {
      return;
    }
    // Parameters and local variables are not method invocations.
    if (rIdentifier.isParameterDeclaration() || rIdentifier.isLocalVariable()) {
      return;
    }

    // A bare identifier such as `foo` is treated as a call with zero arguments.
    resolveAndProcessCall(rIdentifier, rIdentifier, Collections.emptyList());
  }

  @Override
  public void visitRReference(RReference rReference) {
    if (RCallNavigator.getByCommand(rReference) != null) {
      return;
    }
    // For a reference on the left of an assignment, such as `obj.attr = v`, the assigned value
    // becomes the single call argument. Any other reference, or an assignment without a value, is
    // processed with no arguments.
    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(rReference);
    List<RPsiElement> assignmentArgs = Collections.emptyList();
    if (assignment != null) {
      final RPsiElement assignmentValue = assignment.getValue();
      if (assignmentValue != null) {
        assignmentArgs = Collections.singletonList(assignmentValue);
      }
    }

    resolveAndProcessCall(rReference, rReference, assignmentArgs);
  }

  private void resolveAndProcessCall(RPsiElement elementToHighlight,
                                     PsiElement callElement,
                                     List<RPsiElement> callArgs) {
    final PsiReference ref = callElement.getReference();
    if (ref == null) {
      return;
    }
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(ref);
    // An alias is replaced by the method it names, so that the parameter list comes from the real
    // definition.
    if (symbol != null && symbol.getType() == Type.ALIAS) {
      symbol = SymbolUtil.getMethodSymbolByAlias(symbol);
    }
    if (!(symbol instanceof CallableSymbol)) {
      return;
    }

    List<SymbolResolveResult> targets = new ArrayList<>();
    // The element is processed only when exactly one target is collected. With zero or several
    // targets, the parameters cannot be tied to one declaration.
    ResolveUtil.addVariants(targets, symbol, true, callElement);
    if (targets.size() != 1) {
      return;
    }
    final PsiElement element = targets.get(0).getElement();
    if (element == null) {
      return;
    }

    // A null parameter list means the signature is unknown, so no mapping can be built.
    final List<ArgumentInfo> argumentInfos = ((CallableSymbol) symbol).getArgumentInfos();
    if (argumentInfos == null) {
      return;
    }

    // A null mapping means the actual arguments could not be matched to the declared parameters,
    // and the element is skipped.
    final Map<ArgumentInfo, ArgMapping.MappingRange> mapping =
      ArgMapping.get(argumentInfos, callArgs);
    if (mapping == null) {
      return;
    }

    processCall(((CallableSymbol) symbol), elementToHighlight, callArgs, mapping);
  }

  /**
   * Receives the resolved callable, the element to report on, the actual arguments, and the
   * ArgMapping result keyed by the declared ArgumentInfo entries for those arguments.
   */
  protected abstract void processCall(CallableSymbol symbol,
                                      RPsiElement elementToHighlight,
                                      @NotNull List<? extends RPsiElement> callArgs,
                                      @NotNull Map<ArgumentInfo, ArgMapping.MappingRange> mapping);
}
