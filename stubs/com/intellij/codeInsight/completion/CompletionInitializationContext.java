// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionInitializationContext.
package com.intellij.codeInsight.completion;

public class CompletionInitializationContext {
}
