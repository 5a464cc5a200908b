// Stand-in for the host platform's com.intellij.codeInsight.completion.InsertHandler.
package com.intellij.codeInsight.completion;

public interface InsertHandler<T> {
}
