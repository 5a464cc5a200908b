/*
 * Resolves, inspects and completes a call argument that names a method, as a string or symbol,
 * against a context symbol taken from the call. Each operation first gets that symbol from a
 * dependency and then looks up method-like members on it, keeping only those the method predicate
 * accepts. inspectReference builds on multiResolve: a resolved argument is OK, and an unresolved
 * readable name in a known type gets a warning. Instances are built only through the Mutable
 * builder, which picks the context dependency and collects visibility filters before conversion to
 * an expression.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public final class RubyMethodRefParam extends ParamDef {
  /**
   * Context is the birth type symbol of the receiver's type; it can be null, and every operation
   * returns early or softens its result in that case.
   */
  private static final ParamDependency<Symbol> DEFAULT_CONTEXT_DEPENDENCY =
    context -> RTypeUtil.getBirthTypeSymbol(RTypeUtil.getTypeForReceiver(context.getCall()));

  // Unwraps a singleton class to its origin so instance methods are looked up
  private static final ParamDependency<Symbol> INSTANCE_CONTEXT_DEPENDENCY = context -> {
    Symbol contextSymbol = DEFAULT_CONTEXT_DEPENDENCY.getValue(context);
    // A null or non-singleton symbol passes through unchanged.
    return contextSymbol instanceof SingletonClassSymbol
           ? ((SingletonClassSymbol)contextSymbol).getOriginSymbol()
           : contextSymbol;
  };

  private final ParamDependency<? extends Symbol> myContextDependency;
  /**
   * Applied to the resolved method in multiResolve and combined with the method-type filter during
   * completion.
   */
  private final Predicate<? super Symbol> myMethodPredicate;

  private RubyMethodRefParam(@NotNull ParamDependency<? extends Symbol> contextDependency,
                             @NotNull Predicate<? super Symbol> methodPredicate) {
    myContextDependency = contextDependency;
    myMethodPredicate = methodPredicate;
  }

  @Override
  public @NotNull InspectionResult inspectReference(final @NotNull RubyCallArgumentContext context) {
    final RPsiElement argument = context.getArgumentElement();
    // Resolution comes first; the name and context are evaluated again only to build the warning
    // text.
    if (!multiResolve(context).isEmpty()) {
      return InspectionResult.createOkResult(argument);
    }

    final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(argument);
    final Symbol contextSymbol = myContextDependency.getValue(context);
    // If the argument does not evaluate to a non-empty name, or no context type is known, the
    // result is only "probably acceptable" rather than a warning.
    return StringUtil.isNotEmpty(name) && contextSymbol != null
           ? InspectionResult.createWarningResult(argument, RBundle.message("inspection.resolve.cannot.find.in.type", name, contextSymbol.getFQNWithNesting()))
           : InspectionResult.createProbablyAcceptibleResult(argument);
  }

  @Override
  public @NotNull List<PsiElement> multiResolve(final @NotNull RubyCallArgumentContext context) {
    final Symbol contextSymbol = myContextDependency.getValue(context);
    if (contextSymbol == null) {
      return Collections.emptyList();
    }

    final PsiElement argument = context.getArgumentElement();
    final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(argument);
    // The name may be null, hence ofNullable. A method that is found but rejected by the predicate
    // still yields an empty list, so with a PUBLIC visibility filter a private method is reported
    // as not found.
    final Symbol method = SymbolUtil.lookupMethod(contextSymbol, FQN.ofNullable(name), Types.METHODS_LIKE, argument);
    return method != null && myMethodPredicate.test(method)
           ? new ArrayList<>(method.getAllDeclarations(argument))
           : Collections.emptyList();
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> consumer) {
    final Symbol contextSymbol = myContextDependency.getValue(context);
    if (contextSymbol == null) {
      return;
    }

    // Completion uses the same type restriction and predicate as resolution, so offered names
    // match what would resolve.
    Predicate<Symbol> filter = Symbol.Filter.byTypes(Types.METHODS_LIKE).and(myMethodPredicate);
    RPsiElement argument = context.getArgumentElement();
    SymbolUtil.processMembers(contextSymbol, filter, argument, symbol -> {
      String name = symbol.getName();
      // Members without a name are skipped; returning true keeps the member walk going.
      if (StringUtil.isEmpty(name)) {
        return true;
      }

      consumer.consume(ParamDefImplUtil.createSimpleLookupItem(name, LookupItemType.Symbol, argument, AllIcons.Nodes.Method));
      return true;
    });
  }

  public static @NotNull Mutable mutable() {
    return new Mutable();
  }

  public static final class Mutable implements ParamDefExpressionConvertable {
    /**
     * Defaults are the receiver-type context and a predicate that accepts every symbol.
     */
    private ParamDependency<? extends Symbol> myContextDependency = DEFAULT_CONTEXT_DEPENDENCY;
    private Predicate<? super Symbol> myMethodPredicate = __ -> true;

    @Override
    public @NotNull ParamDefExpression toExpr() {
      // The new param keeps the current dependency and predicate, so later builder calls do not
      // change an expression already produced.
      return new RubyMethodRefParam(myContextDependency, myMethodPredicate).toExpr();
    }

    public @NotNull Mutable withInstanceContext() {
      // Replaces the dependency rather than wrapping it, so calling it twice has the same effect
      // as calling it once.
      myContextDependency = INSTANCE_CONTEXT_DEPENDENCY;
      return this;
    }

    public @NotNull Mutable withVisibility(final @NotNull Visibility visibility) {
      // Each call ANDs onto the existing predicate, so repeated calls narrow it further; symbols
      // that are not RMethodSymbol always pass this check.
      myMethodPredicate = myMethodPredicate.and(it -> !(it instanceof RMethodSymbol) || visibility.accepts(((RMethodSymbol)it).getVisibility()));
      return this;
    }

    /**
     * Private so that builders are obtained only through mutable().
     */
    private Mutable() {}
  }
}
