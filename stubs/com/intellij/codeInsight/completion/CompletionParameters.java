// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionParameters.
package com.intellij.codeInsight.completion;

public class CompletionParameters {
}
