/*
 * Tracks which string values each symbolic expression may hold while symbolic execution walks
 * control-flow instructions. For every instruction on a Ruby PSI element, fun looks up the
 * element's symbolic expression and records a string value for it. A merged expression gets the
 * union of its parts' recorded values, and any other element gets a value inferred from its PSI,
 * with sub-elements resolved through this map. For an "each" call, up to two block parameters are
 * bound to fresh symbolic variables whose values come from the receiver's string value. copy and
 * join produce new components so branches keep separate maps and are merged at join points.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.PsiStringValueVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public class ConstantStringInferenceComponent implements SymbolicContextComponent {
    @NotNull
    private final Map<SymbolicExpression, StringValue> myExpressionToStringValue;
    @NotNull private final SymbolicExpressionProvider mySymbolicExpressionProvider;

    public ConstantStringInferenceComponent(@NotNull SymbolicExpressionProvider provider) {
        myExpressionToStringValue = new THashMap<>();
        mySymbolicExpressionProvider = provider;
    }

    private ConstantStringInferenceComponent(@NotNull Map<SymbolicExpression, StringValue> stringValueMap,
                                             @NotNull SymbolicExpressionProvider provider) {
        myExpressionToStringValue = stringValueMap;
        mySymbolicExpressionProvider = provider;
    }


    @Override
    public SymbolicContextComponent copy() {
        // Gives the branch its own map so later writes do not leak into the source component,
        // while the map's keys and values are still shared objects.
        return new ConstantStringInferenceComponent(new THashMap<>(myExpressionToStringValue), mySymbolicExpressionProvider);
    }

    @Override
    public SymbolicContextComponent join(@NotNull SymbolicContextComponent another) {
        // Keys from both sides are kept. A key known on only one side keeps that side's value, and
        // one known on both gets the union of the two values. For example, a key with value A here
        // and B in the other component becomes union(A, B).
        final Map<SymbolicExpression, StringValue> jointStringValueMap = new THashMap<>();
        final Map<SymbolicExpression, StringValue> anotherStringValueMap =
                ((ConstantStringInferenceComponent) another).myExpressionToStringValue;
        for (SymbolicExpression key : Sets.union(myExpressionToStringValue.keySet(), anotherStringValueMap.keySet())) {
            final StringValue myValue = myExpressionToStringValue.get(key);
            final StringValue anotherValue = anotherStringValueMap.get(key);

            if (myValue == null) {
                jointStringValueMap.put(key, anotherValue);
                continue;
            }
            if (anotherValue == null) {
                jointStringValueMap.put(key, myValue);
                continue;
            }

            jointStringValueMap.put(key, StringValueUtil.createStringValueUnion(
                    Arrays.asList(myValue, anotherValue)
            ));
        }
        return new ConstantStringInferenceComponent(jointStringValueMap, mySymbolicExpressionProvider);
    }

    @Override
    public void fun(@NotNull SymbolicExecutionContext context,
                    @NotNull SymbolicExpressionProvider symbolicExpressionProvider,
                    @NotNull Instruction instruction) {
        final PsiElement psiElement = instruction.getElement();
        // Instructions without a Ruby PSI element, including those with no element at all, add
        // nothing.
        if (!(psiElement instanceof RPsiElement)) return;
        RPsiElement element = (RPsiElement) psiElement;

        SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(element, context);

        processElement(element, expression, context);
        // processElement runs first, so the call's own expression is recorded before any block
        // parameters are bound.
        if (element instanceof RPossibleCall) {
            processCall((RPossibleCall) element, expression, context);
        }
    }

    @Nullable
    public StringValue getStringRepresentation(@NotNull SymbolicExpression expression) {
        return myExpressionToStringValue.get(expression);
    }

    private void processElement(@NotNull RPsiElement element,
                                @NotNull SymbolicExpression expression,
                                @NotNull SymbolicExecutionContext context) {
        // An expression that already has a value is not recomputed, which keeps the first
        // inference and avoids repeating the work.
        if (myExpressionToStringValue.containsKey(expression)) return;

        StringValue result = null;
        if (expression instanceof MergedSymbolicExpression) {
            List<StringValue> stringValues = new ArrayList<>();
            // Children with no recorded value are skipped, so the union covers only the parts
            // already known. If no part is known, the union is built from an empty list.
            for (SymbolicExpression component : expression.getChildren()) {
                final StringValue stringValue = getStringRepresentation(component);
                if (stringValue != null) {
                    stringValues.add(stringValue);
                }
            }
            result = StringValueUtil.createStringValueUnion(stringValues);
        } else {
            // The callback lets the visitor look up values for nested elements, such as parts of
            // an interpolated string, through this same map.
            result = PsiStringValueVisitor.inferStringValue(element, (elem) -> getStringRepresentation(
                    mySymbolicExpressionProvider.getSymbolicExpression(elem, context)
            ));
        }

        // A null result leaves the expression unrecorded, so a later visit can still try again.
        if (result != null) {
            myExpressionToStringValue.put(expression, result);
        }
    }

    private void processCall(@NotNull RPossibleCall element,
                             @NotNull SymbolicExpression expression,
                             @NotNull SymbolicExecutionContext context) {
        // support for arr.each { |value| ... }
        if ("each".equals(element.getCommand())) {
            RPsiElement receiver = element.getReceiver();
            if (receiver == null) return;
            // Works only when a block with declared parameters is attached to the call. A bare
            // "each" without a block, or a block with no parameters, stops here.
            RBlockCall blockCall = RBlockCallNavigator.getByCall(element);
            if (blockCall == null) return;
            RBlockArgumentList blockArguments = blockCall.getBlock().getBlockArguments();
            if (blockArguments == null) return;

            List<RArgument> arguments = blockArguments.getArguments();
            final int numberParameters = arguments.size();
            if (numberParameters == 0) return;

            // May be null when nothing is known about the receiver; it is still passed on to build
            // each parameter's value list.
            StringValue stringValue = getStringRepresentation(mySymbolicExpressionProvider.
                    getSymbolicExpression(receiver, context));

            // Only the first two block parameters are handled. For example, |k, v, extra| binds k
            // and v, and extra is left without a value.
            for (int i = 0; i < Math.min(2, numberParameters); i++) {
                final RPsiElement argument = arguments.get(i);
                String argumentName = argument.getName();
                // Parameters without a name are skipped, because they cannot be written into local
                // memory.
                if (argumentName == null) continue;

                SymbolicExpression argumentExpression = mySymbolicExpressionProvider.createSymbolicVariable();
                // Writing the fresh variable under the parameter's name makes later reads of that
                // name inside the block resolve to this expression.
                context.getLocalMemory().writeLocalValue(argumentName, argumentExpression);
                List<StringValue> argumentValueList = new ArrayList<>();

                // The position i and the total parameter count are both passed, so the values
                // given to a parameter can depend on where it sits in the block's list.
                StringValueUtil.appendStringValueArrayLists(stringValue, argumentValueList, i, numberParameters);
                // Written with put rather than through processElement's check, so the value is
                // stored even if the key is already present.
                myExpressionToStringValue.put(
                        argumentExpression,
                        StringValueUtil.createStringValueUnion(argumentValueList)
                );
            }
        }
    }
}
