// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.LineMover.
package com.intellij.codeInsight.editorActions.moveUpDown;

public class LineMover {
}
