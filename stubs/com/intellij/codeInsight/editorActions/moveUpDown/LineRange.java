// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.LineRange.
package com.intellij.codeInsight.editorActions.moveUpDown;

public class LineRange {
}
