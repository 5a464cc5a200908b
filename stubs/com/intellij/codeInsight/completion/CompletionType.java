// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionType.
package com.intellij.codeInsight.completion;

public class CompletionType {
}
