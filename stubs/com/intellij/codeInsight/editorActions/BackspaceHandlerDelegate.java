// Stand-in for the host platform's com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate.
package com.intellij.codeInsight.editorActions;

public class BackspaceHandlerDelegate {
}
