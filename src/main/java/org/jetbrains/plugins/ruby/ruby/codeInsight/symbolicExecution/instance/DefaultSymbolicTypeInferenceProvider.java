/*
 * Supplies default result types for calls, mostly without looking at the receiver's own methods.
 * `new`, `self` and `class` are handled first and return early. For any other name, at most one of
 * three checks sets a type. `<=>` gives an integer type, predicate and comparison names give a
 * boolean type, and `to_a` on a collection gives an array of its element type. A new symbolic
 * variable with that type is returned, or null if no check applied.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicTypeInferenceProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.TypeInferenceComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.CoreFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class DefaultSymbolicTypeInferenceProvider implements SymbolicTypeInferenceProvider {
  /**
   * `matches()` must match the whole name, so `==` matches but `<<` does not. `<=>` also fails
   * here, because no single alternative covers all three characters.
   */
  private static final Pattern NAME_PATTERN = Pattern.compile("<|<=|>|>=|!=|==|===");

  /**
   * These full paths resolve to Ruby-source `new` methods. They are still not treated as
   * overrides, so constructor inference goes ahead for them.
   */
  private static final Set<String> FORCE_NOT_OVERRIDDEN_NEW = ContainerUtil.immutableSet(
    "ActiveRecord::Inheritance::ClassMethods.new",
    "Struct::$$SINGLETON$$.new"
  );

  @Override
  @Nullable
  public SymbolicExpression evaluateSymbolicCall(@NotNull SymbolicCall symbolicCall,
                                                 @NotNull SymbolicExecutionContext context,
                                                 @NotNull TypeInferenceInstance.CallContext callContext,
                                                 @NotNull SymbolicExpressionProvider provider,
                                                 @NotNull TypeInferenceComponent component) {
    String name = symbolicCall.getName();
    if (name.equals("new")) {
      return processConstructor(symbolicCall, component, provider, callContext);
    }

    if (name.equals("self")) {
      return callContext.getSelf();
    }

    if (name.equals("class")) {
      return processClassMethodCall(symbolicCall, component, provider, callContext);
    }

    final Project project = callContext.getAnchor().getProject();

    // The names tested below exclude one another, so at most one assignment takes effect.
    RType rType = REmptyType.INSTANCE;

    PsiElement invocationPoint = callContext.getInvocationPoint();
    if ("<=>".equals(name)) {
      // The invocation point is used when present, and the project is the fallback.
      rType = invocationPoint != null ? RTypeFactory.createIntType(invocationPoint) : RTypeFactory.createIntType(project);
    }

    // For example, `empty?` or `!=` both give the boolean type.
    if (name.endsWith("?") || NAME_PATTERN.matcher(name).matches()) {
      rType = RTypeFactory.createBoolType(project);
    }

    if ("to_a".equals(name)) {
      RType receiverType = SymbolicTypeInferenceProvider.getReceiverType(symbolicCall, component, callContext);
      // `to_a` on a receiver that is not a collection leaves the type empty, so the method returns
      // null.
      if (receiverType instanceof RCollectionType) {
        rType = RTypeFactory.createArrayType(project, ((RCollectionType)receiverType).getEachType());
      }
    }

    // An empty type gives null rather than a variable with no type.
    if (RTypeUtil.isNotEmpty(rType)) {
      SymbolicExpression expression = provider.createSymbolicVariable();
      component.updateSymbolicExpressionType(expression, rType);
      return expression;
    }

    return null;
  }


  /**
   * Returns null when `class` resolves to a Ruby-source method other than `Object#class`, since a
   * user override's result is unknown. Otherwise a module receiver gets a plain Class type, and
   * any other receiver gets a Class type parameterised by the receiver type.
   */
  @Nullable
  private static SymbolicExpression processClassMethodCall(@NotNull SymbolicCall symbolicCall,
                                                           @NotNull TypeInferenceComponent component,
                                                           @NotNull SymbolicExpressionProvider provider,
                                                           @NotNull TypeInferenceInstance.CallContext callContext) {

    RType receiverType = SymbolicTypeInferenceProvider.getReceiverType(symbolicCall, component, callContext);

    Symbol resolvedMethod = receiverType.getMemberForName(symbolicCall.getName(), Symbol.Filter.ACCEPT_ALL, callContext.getInvocationPoint());
    if (resolvedMethod != null && doesOverrideRubyMethod(resolvedMethod, CoreFqns.OBJECT_CLASS)) return null;

    SymbolicExpression expression = provider.createSymbolicVariable();
    RType type =
      (receiverType instanceof RModuleType)
      ? RTypeFactory.createModuleOrClassTypeWithoutGeneric(Type.CLASS, callContext.getElement().getProject())
      : RTypeFactory.createModuleOrClassType(Type.CLASS, callContext.getElement().getProject(), receiverType);

    component.updateSymbolicExpressionType(expression, type);
    return expression;
  }

  /**
   * Returns null when `new` resolves to a Ruby-source override that is neither `Class.new` nor
   * listed in FORCE_NOT_OVERRIDDEN_NEW. Otherwise it returns a variable typed with the class's
   * generic type. When no class type remains after filtering, the variable is returned with no
   * type recorded.
   */
  @Nullable
  private static SymbolicExpression processConstructor(@NotNull SymbolicCall symbolicCall,
                                                       @NotNull TypeInferenceComponent component,
                                                       @NotNull SymbolicExpressionProvider provider,
                                                       @NotNull TypeInferenceInstance.CallContext callContext) {
    RType receiverType = SymbolicTypeInferenceProvider.getReceiverType(symbolicCall, component, callContext);
    Symbol resolvedMethod = receiverType.getMemberForName(symbolicCall.getName(), Symbol.Filter.ACCEPT_ALL, callContext.getInvocationPoint());
    if (resolvedMethod != null &&
        !FORCE_NOT_OVERRIDDEN_NEW.contains(resolvedMethod.getFQNWithNesting().getFullPath()) &&
        doesOverrideRubyMethod(resolvedMethod, CoreFqns.CLASS_NEW)) {
      return null;
    }

    // Union members that are not class types are dropped, so the class-type check below can
    // succeed on a union receiver.
    receiverType = RTypeUtil.filterRUnionType(receiverType, it -> it instanceof RClassType);
    SymbolicExpression expression = provider.createSymbolicVariable();
    if (receiverType instanceof RClassType) {
      RType expressionType = ((RClassType)receiverType).getGenericType();
      component.updateSymbolicExpressionType(expression, expressionType);
    }
    return expression;
  }

  /**
   * Counts as an override only if the symbol has a PSI element, its FQN with nesting differs from
   * the parent FQN, and that element's language is Ruby or a kind of Ruby. Symbols with no PSI
   * element never count.
   */
  private static boolean doesOverrideRubyMethod(@NotNull Symbol overrideCandidate, @NotNull FQN parentMethodFqn) {
    PsiElement element = overrideCandidate.getPsiElement();
    return element != null && !overrideCandidate.getFQNWithNesting().equals(parentMethodFqn) &&
           element.getLanguage().isKindOf(RubyLanguage.INSTANCE);
  }
}
