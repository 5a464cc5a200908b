// Stand-in for the host platform's com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase.
package com.intellij.codeInsight.editorActions;

public class ExtendWordSelectionHandlerBase {
}
