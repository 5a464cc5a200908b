// Stand-in for the host platform's com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter.
package com.intellij.codeInsight.editorActions.enter;

public class EnterHandlerDelegateAdapter {
}
