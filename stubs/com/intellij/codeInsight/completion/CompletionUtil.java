// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionUtil.
package com.intellij.codeInsight.completion;

public class CompletionUtil {
}
