/*
 * Refines the inferred type of one symbolic expression from a single usage or condition and writes
 * the result into a map the caller owns. Callers go through processAccess or processCondition,
 * which build a fresh visitor and dispatch to the matching visit method. The constructor snapshots
 * the expression's current type, and most visit methods either add a member to that snapshot or
 * replace it, then store the result under the expression. Two caller-supplied functions turn
 * elements into symbolic expressions and expressions into types, so the snapshot is the only
 * analysis state the visitor keeps.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.openapi.project.Project;
import com.intellij.util.NotNullFunction;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RFrozenType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.CallAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ConstantAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ExplicitTypeAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.FieldWriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.MethodParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ObjectClassAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.RescueBlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SingletonMethodAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.Condition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.KindOfCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.RespondsToCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.visitor.RubyUsagesVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class TypeInferenceUsagesVisitor extends RubyUsagesVisitor {
  
  @NotNull private final NotNullFunction<RPsiElement, SymbolicExpression> myGetSymbolicExpression;
  @NotNull private final NotNullFunction<SymbolicExpression, RType> myGetType;
  /**
   * Caller-owned output map; each put overwrites any earlier entry for the same key.
   */
  @NotNull private final Map<SymbolicExpression, RType> myTypeMap;
  @NotNull private final SymbolicExpression myExpression;
  /**
   * Base type for member additions, not final because visitRespondsToCondition swaps in the
   * receiver's type.
   */
  @NotNull private RType myOldType;
  /**
   * Context for member lookups and the source of the project.
   */
  @NotNull private final RPsiElement myElement;

  private TypeInferenceUsagesVisitor(
    @NotNull SymbolicExpression expression,
    @NotNull RPsiElement element,
    @NotNull NotNullFunction<RPsiElement, SymbolicExpression> getSymbolicExpression,
    @NotNull NotNullFunction<SymbolicExpression, RType> getType,
    @NotNull Map<SymbolicExpression, RType> typeMap
  ) {
    myExpression = expression;
    myElement = element;
    myGetSymbolicExpression = getSymbolicExpression;
    myGetType = getType;
    myTypeMap = typeMap;
    // Taken once; later writes to the map are not read back, so each addition in this visitor
    // starts from this snapshot.
    myOldType = getType.fun(expression);
  }

  @Override
  public void visitRescueBlockParameterAccess(@NotNull RescueBlockParameterAccess access) {
    RPsiElement element = access.getElement();
    SymbolicExpression exceptionVariable = myGetSymbolicExpression.fun(element);
    RType type = null;
    // A rescue with no type element leaves type null and falls through to the default below.
    if (access.getTypeElement() != null) {
      SymbolicExpression exceptionSymbolicExpression = myGetSymbolicExpression.fun(access.getTypeElement());
      type = myGetType.fun(exceptionSymbolicExpression);
      // Only a module type names the rescued class, and its generic type becomes the variable's
      // type; any other type is discarded.
      if (type instanceof RModuleType) {
        type = ((RModuleType) type).getGenericType();
      }
      else {
        type = null;
      }
    }
    // Null or empty types fall back to the class named Exception.
    if (RTypeUtil.isNullOrEmpty(type)) {
      type = RTypeFactory.createTypeClassName(element.getProject(), "Exception", Visibility.PUBLIC);
    }
    // Keyed by the rescue variable's own expression, not by myExpression.
    myTypeMap.put(exceptionVariable, type);
  }

  @Override
  public void visitMethodParameterAccess(@NotNull MethodParameterAccess access) {
    RType type = access.getType();
    // An empty type is skipped so a parameter with no type information keeps its earlier type.
    if (RTypeUtil.isNotEmpty(type)) {
      myTypeMap.put(myExpression, type);
    }
  }
  
  @Override
  public void visitExplicitTypeAccess(@NotNull ExplicitTypeAccess access) {
    RType type = access.getType();
    if (RTypeUtil.isNotEmpty(type)) {
      myTypeMap.put(myExpression, type);
    }
  }
  
  @Override
  public void visitFieldWriteAccess(@NotNull FieldWriteAccess access) {
    RPsiElement field = access.getField();
    // Skipped while this field is the reference being completed, so partly typed text never
    // becomes a member.
    if (field.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
      // Writes are recorded under the setter name, e.g. field "name" becomes member "name=".
      String text = field.getText() + "=";
      addMemberToRType(text, Type.FIELD_WRITE_ACCESS, access.getFullReference());
    }
  }

  @Override
  public void visitConstantAccess(@NotNull ConstantAccess access) {
    RConstant constant = access.getConstant();
    if (constant.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
      String text = constant.getText();
      addMemberToRType(text, Type.CONSTANT_ACCESS, access.getFullReference());
    }
  }

  @Override
  public void visitCallAccess(@NotNull CallAccess access) {
    RPsiElement call = access.getCall();
    if (call.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null) {
      String text = call.getText();
      addMemberToRType(text, Type.CALL_ACCESS, access.getFullReference());
      // The frozen wrapper is built from the snapshot and replaces whatever addMemberToRType just
      // stored; the frozen check stops a second wrap.
      if ("freeze".equals(text) && !RFrozenType.isFrozenType(myOldType)) {
        RType type = new RFrozenType(myOldType);
        myTypeMap.put(myExpression, type);
      }
    }
  }
  
  @Override
  public void visitObjectClassAccess(@NotNull ObjectClassAccess access) {
    RObjectClass rObjectClass = access.getObjectClass();
    RType type = myOldType;
    for (RMethod method : RContainerUtil.selectElementsByType(rObjectClass.getStructureElements(), RMethod.class)) {
      // Only non-singleton methods of the object class body are added.
      if (method instanceof RSingletonMethod) continue;
      // Each method is added to the type built so far, so the map ends with every method added.
      type = type.addMember(new RMethodSymbolImpl(method, null));
      myTypeMap.put(myExpression, type);
    }
  }

  @Override
  public void visitSingletonMethodAccess(@NotNull SingletonMethodAccess access) {
    RSingletonMethod method = access.getSingletonMethod();
    // Adds the one singleton method on top of the snapshot and stores the result.
    RType type = myOldType.addMember(new RMethodSymbolImpl(method, null));
    myTypeMap.put(myExpression, type);
  }

  @Override
  public void visitKindOfCondition(@NotNull KindOfCondition kindOfCondition) {
    List<RPsiElement> args = kindOfCondition.getArgs();
    // Only a single-argument condition narrows the type.
    if (args.size() == 1) {
      RPsiElement arg = args.get(0);
      RType rType = myGetType.fun(myGetSymbolicExpression.fun(arg));
      // The argument's type must be a module type; its generic type then replaces the expression's
      // type outright instead of being merged.
      if (rType instanceof RModuleType) {
        rType = ((RModuleType) rType).getGenericType();
        myTypeMap.put(myExpression, rType);
      }
    }
  }

  @Override
  public void visitRespondsToCondition(@NotNull RespondsToCondition respondsToCondition) {
    RPsiElement receiver = respondsToCondition.getFullReference().getReceiver();
    // Without an explicit receiver there is no expression to refine.
    if (receiver == null) {
      return;
    }
    SymbolicExpression expression = myGetSymbolicExpression.fun(receiver);
    List<RPsiElement> args = respondsToCondition.getArgs();
    if (args.size() == 1) {
      // A null name skips the member addition, but the snapshot below is still replaced.
      String text = args.get(0).getName();
      // The member is built on the receiver's type, yet addMemberToRType still stores it under
      // myExpression.
      myOldType = myGetType.fun(expression);
      if (text != null) {
        addMemberToRType(text, Type.CALL_ACCESS, respondsToCondition.getFullReference());
      }
    }
  }

  private void addMemberToRType(@NotNull String text, @NotNull Type accessType, @NotNull RPsiElement reference) {
    // A member is added only when neither the current type nor Object already has one by that
    // name; a name Object answers leaves the map untouched.
    if (myOldType.getMemberForName(text, Symbol.Filter.ACCEPT_ALL, myElement) == null &&
        getObjectResults(myElement.getProject(), text) == null) {
      // add to old type - results
      RType type = myOldType.addMember(new CallSymbol(text, accessType, reference));
      myTypeMap.put(myExpression, type);
    }
  }

  @Nullable
  private static Symbol getObjectResults(Project project, String name) {
    // Builds the Object type by name on each call and looks the name up with no context element;
    // null means Object has no such member.
    return RTypeFactory.createTypeByFQN(project, "Object").getMemberForName(name, Symbol.Filter.ACCEPT_ALL, null);
  }

  public static void processAccess(
    @NotNull Access access,
    @NotNull SymbolicExpression expression,
    @NotNull RPsiElement element,
    @NotNull NotNullFunction<RPsiElement, SymbolicExpression> getSymbolicExpression,
    @NotNull NotNullFunction<SymbolicExpression, RType> getType,
    @NotNull Map<SymbolicExpression, RType> typeMap
  ) {
    // A new visitor per call keeps the snapshot and any replacement made during one access from
    // leaking into the next.
    new TypeInferenceUsagesVisitor(expression, element, getSymbolicExpression, getType, typeMap).accept(access);
  }
  
  public static void processCondition(
    @NotNull Condition condition,
    @NotNull SymbolicExpression expression,
    @NotNull RPsiElement element,
    @NotNull NotNullFunction<RPsiElement, SymbolicExpression> getSymbolicExpression,
    @NotNull NotNullFunction<SymbolicExpression, RType> getType,
    @NotNull Map<SymbolicExpression, RType> typeMap
  ) {
    // Conditions share the same construction path as accesses, so they start from the same
    // snapshot of the expression's type.
    new TypeInferenceUsagesVisitor(expression, element, getSymbolicExpression, getType, typeMap).accept(condition);
  }
}
