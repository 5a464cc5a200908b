/*
 * Handles an argument that names an association of a model: it resolves the argument, offers
 * completions and reports a warning when nothing matches. The models to search come either from a
 * dependency supplied at construction or, failing that, from the model context symbol of the call.
 * multiResolve is the core step: inspectReference and resolveReference both build on it, and
 * completion walks the same symbols. Resolution evaluates the argument as a literal string or
 * symbol, finds the association with that name in each symbol and returns its name element.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

final class RailsModelAssociationRefParam extends ParamDef {
  /**
   * When null, the symbols come from the call's model context; otherwise from the value the
   * dependency computes for the context.
   */
  @Nullable
  private final ParamDependency<? extends List<? extends Symbol>> myDependency;

  RailsModelAssociationRefParam() {
    myDependency = null;
  }

  RailsModelAssociationRefParam(@NotNull ParamDependency<? extends List<? extends Symbol>> dependency) {
    myDependency = dependency;
  }

  @NotNull
  @Override
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    // Resolution is tried first, so any resolvable argument is accepted. Only unresolved arguments
    // reach the literal check.
    if (!multiResolve(context).isEmpty()) {
      return InspectionResult.createOkResult(element);
    }

    // An argument that is not a plain string or symbol cannot be checked statically, so it gets
    // the softer "probably acceptable" result instead of a warning.
    if (!RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
      return InspectionResult.createProbablyAcceptibleResult(element);
    }

    String pattern = RBundle.message("inspection.paramdef.rails.model.associationref.warning",
                                     ParamDef.getTextPresentationForPsiElement(element));

    return InspectionResult.createWarningResult(element, pattern);
  }

  @NotNull
  @Override
  public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    String name = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    // Arguments that evaluate to null or an empty string resolve to nothing, which makes
    // inspectReference warn about a literal such as "".
    if (StringUtil.isEmpty(name)) {
      return Collections.emptyList();
    }

    // Each symbol contributes at most one target; symbols lacking the association are dropped, so
    // several models can yield several targets.
    return ContainerUtil.mapNotNull(getContextSymbols(context), symbol -> {
      RCall association = AssociationsUtil.findAssociation(symbol, name, element);
      return association != null ? AssociationsUtil.getAssociationNameElement(association) : null;
    });
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> consumer) {
    List<? extends Symbol> symbols = getContextSymbols(context);
    for (Symbol symbol : symbols) {
      // The callback always returns true, so shouldContinue is false only when processAssociations
      // itself stops; then the remaining symbols are skipped. Names shared by several symbols are
      // offered once per symbol.
      boolean shouldContinue = AssociationsUtil.processAssociations(symbol, context.getArgumentElement(), call -> {
        String name = AssociationCallType.getName(call);
        if (StringUtil.isNotEmpty(name)) {
          consumer.consume(ParamDefBase.createLookupItem(context, name, LookupItemType.Symbol, RubyIcons.Rails.ProjectView.AssocColumn));
        }
        return true;
      });
      if (!shouldContinue) {
        break;
      }
    }
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // getOnlyItem yields null when there are zero targets or more than one, so an ambiguous name
    // does not resolve to a single element.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }

  @NotNull
  private List<? extends Symbol> getContextSymbols(@NotNull RubyCallArgumentContext context) {
    if (myDependency != null) {
      // A null dependency value becomes an empty list, so callers never see null.
      return ContainerUtil.notNullize(myDependency.getValue(context));
    }
    else {
      RCall call = context.getCall();
      // Gives an empty list when the call has no model context symbol, otherwise a list holding
      // just that symbol.
      return ContainerUtil.createMaybeSingletonList(RailsTypeProvider.getModelContextSymbol(call));
    }
  }
}
