// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionProvider.
package com.intellij.codeInsight.completion;

public class CompletionProvider<T> {
}
