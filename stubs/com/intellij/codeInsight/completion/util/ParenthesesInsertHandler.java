// Stand-in for the host platform's com.intellij.codeInsight.completion.util.ParenthesesInsertHandler.
package com.intellij.codeInsight.completion.util;

public class ParenthesesInsertHandler<T> {
}
