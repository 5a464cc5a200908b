// Stand-in for the host platform's com.intellij.codeInsight.completion.InsertionContext.
package com.intellij.codeInsight.completion;

public class InsertionContext {
}
