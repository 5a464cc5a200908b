// Stand-in for the host platform's com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.
package com.intellij.codeInsight.editorActions.enter;

public interface EnterHandlerDelegate {
}
