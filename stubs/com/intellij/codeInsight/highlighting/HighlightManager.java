// Stand-in for the host platform's com.intellij.codeInsight.highlighting.HighlightManager.
package com.intellij.codeInsight.highlighting;

public class HighlightManager {
}
