// Stand-in for the host platform's com.intellij.codeHighlighting.HighlightDisplayLevel.
package com.intellij.codeHighlighting;

public class HighlightDisplayLevel {
}
