// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover.
package com.intellij.codeInsight.editorActions.moveUpDown;

public class StatementUpDownMover {
}
