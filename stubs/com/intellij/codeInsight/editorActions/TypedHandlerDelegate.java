// Stand-in for the host platform's com.intellij.codeInsight.editorActions.TypedHandlerDelegate.
package com.intellij.codeInsight.editorActions;

public class TypedHandlerDelegate {
}
