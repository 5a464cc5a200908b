/*
 * Infers result types for three calls on a typed receiver: `to_enum` with no arguments, `next` on
 * an Enumerator, and `[]` on a collection. The receiver type is resolved first, and a null or
 * empty receiver type stops all inference. Each handled case asks the provider for a new symbolic
 * variable, records its type through the component, and returns it. Any other call returns null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicTypeInferenceProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.TypeInferenceComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;

public class CollectionSymbolicTypeInferenceProvider implements SymbolicTypeInferenceProvider {

  @Override
  @Nullable
  public SymbolicExpression evaluateSymbolicCall(@NotNull SymbolicCall symbolicCall,
                                                 @NotNull SymbolicExecutionContext context,
                                                 @NotNull TypeInferenceInstance.CallContext callContext,
                                                 @NotNull SymbolicExpressionProvider provider,
                                                 @NotNull TypeInferenceComponent component) {
    // The project is needed only by the type factory when building the Enumerator type.
    Project project = callContext.getAnchor().getProject();

    String name = symbolicCall.getName();

    RType receiverType = SymbolicTypeInferenceProvider.getReceiverType(symbolicCall, component, callContext);
    // This check runs before any name test, so an untyped receiver gives null even for the names
    // handled below.
    if (RTypeUtil.isNullOrEmpty(receiverType)) return null;

    // `to_enum` with arguments matches none of the cases below, so it returns null.
    if (name.equals("to_enum") && symbolicCall.getArguments().size() == 0) {
      RType enumeratorType;
      // A collection receiver is unwrapped to its element type, so an Array of String gives an
      // Enumerator of String. Any other receiver type becomes the element type itself, so Foo
      // gives an Enumerator of Foo.
      if (receiverType instanceof RCollectionType) {
        enumeratorType = RTypeFactory.createRCollectionType(project, ((RCollectionType)receiverType).getEachType(), "Enumerator");
      }
      else {
        enumeratorType = RTypeFactory.createRCollectionType(project, receiverType, "Enumerator");
      }

      SymbolicExpression expression = provider.createSymbolicVariable();
      component.updateSymbolicExpressionType(expression, enumeratorType);
      return expression;
    }

    // The receiver must be both a collection type and a delegated type whose original type is
    // presented as "Enumerator", which is the shape the `to_enum` branch builds by name.
    if (name.equals("next") &&
        receiverType instanceof RCollectionType &&
        receiverType instanceof RDelegatedType &&
        "Enumerator".equals(((RDelegatedType)receiverType).getOriginalType().getPresentableName())) {
      SymbolicExpression expression = provider.createSymbolicVariable();
      component.updateSymbolicExpressionType(expression, ((RCollectionType)receiverType).getEachType());
      return expression;
    }

    // `[]` on a receiver that is not a collection falls through to null.
    if (name.equals("[]") && receiverType instanceof RCollectionType) {
      SymbolicExpression expression = provider.createSymbolicVariable();
      // Zero or several arguments, as in `a[1, 2]`, type the result as the receiver itself.
      if (symbolicCall.getArguments().size() == 1) {
        RType indexingType = component.getTypeForSymbolicExpression(symbolicCall.getArguments().get(0).getExpression());
        // A Range index gives the receiver type; any other index gives the index type.
        if ("Range".equals(indexingType.getPresentableName())) {
          component.updateSymbolicExpressionType(expression, receiverType);
        }
        else {
          component.updateSymbolicExpressionType(expression, ((RCollectionType)receiverType).getIndexType());
        }
      }
      else {
        component.updateSymbolicExpressionType(expression, receiverType);
      }

      return expression;
    }

    return null;
  }
}
