// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionStatistician.
package com.intellij.codeInsight.completion;

public class CompletionStatistician {
}
