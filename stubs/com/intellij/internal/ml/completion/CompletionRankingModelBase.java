// Stand-in for the host platform's com.intellij.internal.ml.completion.CompletionRankingModelBase.
package com.intellij.internal.ml.completion;

public class CompletionRankingModelBase {
}
