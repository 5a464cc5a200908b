// Stand-in for the host platform's completion ranking: com.intellij.internal.ml.completion.CompletionRankingModelBase.
package com.intellij.internal.ml.completion;

import com.intellij.internal.ml.DecisionFunction;
import com.intellij.internal.ml.ModelMetadata;

/** A ranking model over the features its metadata names. */
public abstract class CompletionRankingModelBase implements DecisionFunction {
  private final ModelMetadata myMetadata;

  protected CompletionRankingModelBase(ModelMetadata metadata) {
    myMetadata = metadata;
  }
}
