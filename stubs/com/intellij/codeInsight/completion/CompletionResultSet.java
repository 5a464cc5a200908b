// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionResultSet.
package com.intellij.codeInsight.completion;

public class CompletionResultSet {
}
