/*
 * Combines method-annotation data with symbolic inference for block parameters and block return
 * values, with annotations taking priority. Both sources are passed as computables, so inference
 * runs only when the annotations fall short. The two lookup helpers fetch annotation data from a
 * method symbol, falling back to the PSI method.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class InferenceAndAnnotationsMerger {
  private InferenceAndAnnotationsMerger() {
  }

  @NotNull
  public static List<SymbolicExpression> mergeBlockParameterData(@NotNull List<ArgumentInfo> blockParameterinfos,
                                                                 @NotNull Computable<List<SymbolicExpression>> annotationsComputable,
                                                                 @NotNull Computable<List<SymbolicExpression>> inferenceComputable) {
    List<SymbolicExpression> annotationExpressions = annotationsComputable.compute();
    // A full-length annotation list is returned whole, and inference is never computed in that
    // case.
    if (annotationExpressions.size() == blockParameterinfos.size()) {
      return annotationExpressions;
    }

    List<SymbolicExpression> inferredExpressions = inferenceComputable.compute();
    // The inferred list is used whole only when there are no annotations at all and its length
    // matches.
    if (annotationExpressions.size() == 0 && inferredExpressions.size() == blockParameterinfos.size()) {
      return inferredExpressions;
    }

    // The lists are merged position by position, up to the parameter count. For example, with 3
    // parameters, annotations [A] and inferred [x, y], the result is [A, y, null]. Entries beyond
    // the parameter count are dropped, and a position that neither list covers stays null.
    List<SymbolicExpression> result = new ArrayList<>(blockParameterinfos.size());
    for (int i = 0; i < blockParameterinfos.size(); i++) {
      SymbolicExpression annotated = ContainerUtil.getOrElse(annotationExpressions, i, null);
      SymbolicExpression inferred = ContainerUtil.getOrElse(inferredExpressions, i, null);
      result.add(ObjectUtils.coalesce(annotated, inferred));
    }

    return result;
  }

  @Nullable
  public static SymbolicExpression mergeBlockReturnData(@NotNull NullableComputable<SymbolicExpression> annotationsComputable,
                                                        @NotNull NullableComputable<SymbolicExpression> inferenceComputable) {
    SymbolicExpression resultFromAnnotations = annotationsComputable.compute();
    // The inference computable runs only when the annotations yield null.
    if (resultFromAnnotations != null) return resultFromAnnotations;

    return inferenceComputable.compute();
  }

  /**
   * An RMethodSymbol takes precedence, and `method` is then ignored. Without one, a PSI RMethod is
   * used; otherwise the result is null.
   */
  @Nullable
  public static MethodAnnotationData getAnnotationDataFromSymbolIfPossible(@Nullable Symbol symbol, @Nullable PsiElement method) {
    if (symbol instanceof RMethodSymbol) {
      return ((RMethodSymbol)symbol).getAnnotationData();
    }
    else if (method instanceof RMethod) {
      return ((RMethod)method).getAnnotationData();
    }
    return null;
  }

  @Nullable
  public static MethodAnnotationData getAnnotationDataFromSymbolIfPossible(@Nullable RElementWithFQN method) {
    // The same element serves as container for the symbol lookup and as the PSI fallback.
    Symbol symbol = SymbolUtil.getSymbolByContainer(method);
    return getAnnotationDataFromSymbolIfPossible(symbol, method);
  }
}
