/*
 * Lets plug-in extensions evaluate a symbolic call during symbolic execution, and offers a helper
 * for finding the type of a call's receiver. The static dispatcher asks every provider registered
 * under the extension point, in list order, and returns the first non-null expression. A provider
 * that returns null passes the call on to the next one. getReceiverType asks the
 * TypeInferenceComponent for the type, so the answer comes from that component's per-path map or
 * is computed and cached there.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.TypeInferenceInstance;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public interface SymbolicTypeInferenceProvider {
  ExtensionPointName<SymbolicTypeInferenceProvider> EP_NAME = ExtensionPointName
      .create("org.jetbrains.plugins.ruby.symbolicTypeInferenceProvider");

  /**
   * Contract for a provider: return null to decline the call, so that the dispatcher can move on
   * to the next provider.
   */
  @Nullable
  SymbolicExpression evaluateSymbolicCall(
      @NotNull SymbolicCall symbolicCall,
      @NotNull SymbolicExecutionContext context,
      @NotNull TypeInferenceInstance.CallContext callContext,
      @NotNull SymbolicExpressionProvider symbolicExpressionProvider,
      @NotNull TypeInferenceComponent typeInferenceComponent
  );

  @Nullable
  static SymbolicExpression evaluateSymbolicCallFormProviders(
      @NotNull SymbolicCall symbolicCall,
      @NotNull SymbolicExecutionContext context,
      @NotNull TypeInferenceInstance.CallContext callContext,
      @NotNull SymbolicExpressionProvider symbolicExpressionProvider,
      @NotNull TypeInferenceComponent typeInferenceComponent
  ) {
    // The order of getExtensionList decides which provider wins when several could answer. If
    // there are no providers, or none answers, the result is null.
    for (SymbolicTypeInferenceProvider provider : EP_NAME.getExtensionList()) {
      SymbolicExpression res =
          provider.evaluateSymbolicCall(symbolicCall, context, callContext, symbolicExpressionProvider, typeInferenceComponent);
      if (res != null) {
        return res;
      }
    }
    return null;
  }

  @NotNull
  static RType getReceiverType(
      @NotNull SymbolicCall symbolicCall,
      @NotNull TypeInferenceComponent component,
      @NotNull TypeInferenceInstance.CallContext callContext
  ) {
    RType rType;
    // A call without an explicit receiver is sent to self, so self from the call context stands in
    // as the receiver whose type is looked up.
    if (symbolicCall.getReceiver() == null) {
      rType = component.getTypeForSymbolicExpression(callContext.getSelf());
    } else {
      rType = component.getTypeForSymbolicExpression(symbolicCall.getReceiver());
    }
    RType type = rType;

    return type;
  }

}
