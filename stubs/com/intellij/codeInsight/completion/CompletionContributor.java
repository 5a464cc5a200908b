// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionContributor.
package com.intellij.codeInsight.completion;

public class CompletionContributor {
}
