/*
 * Tracks, for each symbolic expression, whether its value may be nil as a ThreeState, as one
 * pluggable component of a symbolic execution context. For each control-flow instruction, fun
 * first narrows the map from a PSI condition, then asks the provider for the element's symbolic
 * expression and fills in its entry. Calls with a receiver update the receiver's or the result's
 * entry, merged expressions combine their components, and other elements go through
 * PsiNilAnalysisVisitor, which reads sub-results back through getCanBeNil. copy and join build new
 * components over fresh maps, while processNewMergedSymbolicExpressions writes into this component
 * using the two components that existed before the join.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;

import gnu.trove.THashMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.NilAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.NilAnalysisConditionVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.PsiNilAnalysisVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Inferred data about the possibility of a receiver to be NilClass
 */
public class NilAnalysisComponent implements SymbolicContextComponent {
  /**
   * for `nil?` symbol check
   */
  @NonNls
  public static final String NIL = "nil?";

  /**
   * for `blank?` symbol check
   */
  @NonNls
  public static final String BLANK = "blank?";

  /**
   * for `present?` symbol check
   */
  @NonNls
  public static final String PRESENT = "present?";

  /**
   * Facts known on this path; a missing key means no fact here, and getCanBeNil then falls back to
   * the expression's NilAttribute or UNSURE. The map is changed in place by fun and by
   * processNewMergedSymbolicExpressions, so two components must never share one.
   */
  @NotNull
  private final Map<SymbolicExpression, ThreeState> myCanBeNil;

  @NotNull private final SymbolicExpressionProvider mySymbolicExpressionProvider;

  public NilAnalysisComponent(@NotNull final SymbolicExpressionProvider provider) {
    myCanBeNil = new THashMap<>();
    mySymbolicExpressionProvider = provider;
  }

  /**
   * Takes the given map as its own without copying it; both callers pass a freshly built map.
   */
  private NilAnalysisComponent(@NotNull final Map<SymbolicExpression, ThreeState> canBeNil,
                               @NotNull final SymbolicExpressionProvider provider) {
    myCanBeNil = canBeNil;
    mySymbolicExpressionProvider = provider;
  }


  @Override
  public SymbolicContextComponent copy() {
    // The map is copied so branches forked from one point can record different facts; only the
    // provider is shared.
    return new NilAnalysisComponent(new THashMap<>(myCanBeNil), mySymbolicExpressionProvider);
  }

  @Override
  public SymbolicContextComponent join(@NotNull SymbolicContextComponent another) {
    // The join runs over the union of keys, so a key present on one side only gets null from the
    // other side, and mergeCanBeNil turns that into YES if the present side is YES and UNSURE
    // otherwise. For example, x is NO on the left and absent on the right, so x becomes UNSURE.
    Map<SymbolicExpression, ThreeState> jointTypeMap = new THashMap<>();
    // The cast expects the other side to be a NilAnalysisComponent;
    // SymbolicExecutionContextImpl.join passes the component stored under the same class.
    final Map<SymbolicExpression, ThreeState> anotherTypeMap = ((NilAnalysisComponent)another).myCanBeNil;
    final Set<SymbolicExpression> keys = Sets.union(myCanBeNil.keySet(), anotherTypeMap.keySet());
    for (SymbolicExpression key : keys) {
      final ThreeState myValue = myCanBeNil.get(key);
      final ThreeState anotherValue = anotherTypeMap.get(key);
      jointTypeMap.put(key, NilAnalysisUtil.mergeCanBeNil(myValue, anotherValue));
    }
    return new NilAnalysisComponent(jointTypeMap, mySymbolicExpressionProvider);
  }

  @Override
  public void processNewMergedSymbolicExpressions(@NotNull final SymbolicContextComponent left,
                                                  @NotNull final SymbolicContextComponent right,
                                                  @NotNull final Collection<MergedSymbolicExpressionInfo> infoList) {
    // left and right are the components from before the join; each merged expression's value comes
    // from its left part in left's map and its right part in right's map and is stored under the
    // joint expression here. Raw map lookups are used, so a part with no entry counts as null and
    // yields UNSURE unless the other part is YES.
    final NilAnalysisComponent leftNil = (NilAnalysisComponent)left;
    final NilAnalysisComponent rightNil = (NilAnalysisComponent)right;
    for (final MergedSymbolicExpressionInfo info : infoList) {
      final ThreeState myValue = leftNil.myCanBeNil.get(info.getLeft());
      final ThreeState anotherValue = rightNil.myCanBeNil.get(info.getRight());
      final SymbolicExpression expression = info.getJoint();
      myCanBeNil.put(expression, NilAnalysisUtil.mergeCanBeNil(myValue, anotherValue));
    }
  }

  @Override
  public void fun(@NotNull final SymbolicExecutionContext context,
                  @NotNull final SymbolicExpressionProvider symbolicExpressionProvider,
                  @NotNull final Instruction instruction) {
    // Condition handling runs even when the instruction's element is not an RPsiElement and the
    // method returns early below.
    if (instruction instanceof ConditionalInstruction) {
      processCondition((ConditionalInstruction)instruction, context);
    }
    final PsiElement psiElement = instruction.getElement();
    if (!(psiElement instanceof RPsiElement)) {
      return;
    }
    final RPsiElement element = (RPsiElement)psiElement;
    final SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(element, context);
    processElement(element, expression, context);
  }

  /**
   * Lookup order is this component's map, then the NilAttribute carried by the expression, then
   * UNSURE, so the result is never null.
   */
  public ThreeState getCanBeNil(final SymbolicExpression expression) {
    ThreeState canBeNil = myCanBeNil.get(expression);
    if (canBeNil != null) {
      return canBeNil;
    }
    canBeNil = expression.getAttributeValue(NilAttribute.INSTANCE);
    return canBeNil != null ? canBeNil : ThreeState.UNSURE;
  }

  private void processElement(@NotNull final RPsiElement element,
                              @NotNull final SymbolicExpression expression,
                              @NotNull final SymbolicExecutionContext context) {
    // Reference handling runs before the already-calculated check, so it can overwrite an existing
    // entry for this expression (safe navigation) or mark the receiver NO.
    if (element instanceof RReference) {
      processRReference((RReference)element, expression, context);
    }
    if (myCanBeNil.containsKey(expression)) {
      // Already calculated
      return;
    }
    // Starting from NO is neutral for mergeCanBeNil: any YES component gives YES, all NO gives NO,
    // and anything else gives UNSURE. For example, components NO and UNSURE give UNSURE, and a
    // merge with no components gives NO.
    if (expression instanceof MergedSymbolicExpression) {
      // TODO: is it better to calculate it from components?
      ThreeState value = ThreeState.NO;
      for (final SymbolicExpression component : ((MergedSymbolicExpression)expression).getComponents()) {
        value = NilAnalysisUtil.mergeCanBeNil(value, getCanBeNil(component));
      }
      myCanBeNil.put(expression, value);
      return;
    }
    // The visitor resolves nested elements through this component, so their entries or fallbacks
    // feed the element's result.
    final ThreeState canBeNil = PsiNilAnalysisVisitor.getCanBeNil(element,
                                                                  elem -> getCanBeNil(mySymbolicExpressionProvider.getSymbolicExpression(elem, context)));
    myCanBeNil.put(expression, canBeNil);
  }

  private void processCondition(@NotNull final ConditionalInstruction instruction,
                                @NotNull final SymbolicExecutionContext context) {
    if(!(instruction.getCondition() instanceof RPsiElement)) { // Only PSI conditions are supported
      return;
    }
    // The visitor writes its findings straight into this component's map.
    NilAnalysisConditionVisitor.processCondition(instruction, mySymbolicExpressionProvider, context, myCanBeNil);
  }

  private void processRReference(@NotNull final RReference element,
                                 @NotNull final SymbolicExpression expression,
                                 @NotNull final SymbolicExecutionContext context) {
    final RPsiElement receiver = element.getReceiver();
    // A reference without a receiver changes nothing here.
    if (receiver != null) {
      if (element instanceof RDotReference && ((RDotReference)element).isSafeNavigation()) {
        // With safe navigation the result is surely `nil` only if the receiver surely is;
        // otherwise it is unknown
        final SymbolicExpression receiverExpression = mySymbolicExpressionProvider.getSymbolicExpression(receiver, context);
        ThreeState canBeNil = getCanBeNil(receiverExpression);
        if (canBeNil != ThreeState.YES) {
          canBeNil = ThreeState.UNSURE;
        }
        myCanBeNil.put(expression, canBeNil);
      }
      else {
        final String command = element.getCommand();
        // HashSet.contains(null) is false, so a reference with a null command is treated as not a
        // NilClass method and its receiver is marked NO.
        if (!NilAnalysisUtil.isClassMethod(element.getProject(), "NilClass", command)) {
          // If command is sent to `nil` an exception will be thrown unless it is one of `NilClass` methods
          // so at this point receiver can't be `nil`
          final SymbolicExpression prevExpression = mySymbolicExpressionProvider.tryGetSymbolicExpression(receiver);
          final SymbolicExpression receiverExpression =
            NilAnalysisUtil.assignNewSymbolicExpressionIfNil(mySymbolicExpressionProvider, context, receiver, prevExpression);
          // null means the receiver was bound to nil and has no name, so no fact is recorded.
          if (receiverExpression != null) {
            myCanBeNil.put(receiverExpression, ThreeState.NO);
          }
        }
      }
    }
  }
}
