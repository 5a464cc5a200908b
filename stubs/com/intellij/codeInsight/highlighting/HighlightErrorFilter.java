// Stand-in for the host platform's com.intellij.codeInsight.highlighting.HighlightErrorFilter.
package com.intellij.codeInsight.highlighting;

public class HighlightErrorFilter {
}
