// Stand-in for the host platform's com.intellij.codeInsight.generation.IndentedCommenter.
package com.intellij.codeInsight.generation;

public interface IndentedCommenter {
}
