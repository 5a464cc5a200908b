// Stand-in for the host platform's com.intellij.codeInsight.CodeInsightUtilCore.
package com.intellij.codeInsight;

public class CodeInsightUtilCore {
}
