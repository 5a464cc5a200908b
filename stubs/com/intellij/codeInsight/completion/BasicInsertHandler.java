// Stand-in for the host platform's com.intellij.codeInsight.completion.BasicInsertHandler.
package com.intellij.codeInsight.completion;

public class BasicInsertHandler<T> {
}
