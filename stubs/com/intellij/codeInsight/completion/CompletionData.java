// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionData.
package com.intellij.codeInsight.completion;

public class CompletionData {
}
