// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionConfidence.
package com.intellij.codeInsight.completion;

public class CompletionConfidence {
}
