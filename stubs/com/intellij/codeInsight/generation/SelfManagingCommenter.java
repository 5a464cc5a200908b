// Stand-in for the host platform's com.intellij.codeInsight.generation.SelfManagingCommenter.
package com.intellij.codeInsight.generation;

public interface SelfManagingCommenter<T> {
}
