// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionLocation.
package com.intellij.codeInsight.completion;

public class CompletionLocation {
}
