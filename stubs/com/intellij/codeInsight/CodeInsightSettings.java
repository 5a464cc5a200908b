// Stand-in for the host platform's com.intellij.codeInsight.CodeInsightSettings.
package com.intellij.codeInsight;

public class CodeInsightSettings {
}
