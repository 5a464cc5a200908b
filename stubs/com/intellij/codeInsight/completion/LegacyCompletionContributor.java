// Stand-in for the host platform's com.intellij.codeInsight.completion.LegacyCompletionContributor.
package com.intellij.codeInsight.completion;

public class LegacyCompletionContributor {
}
