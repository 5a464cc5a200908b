// Stand-in for the host platform's com.intellij.codeInsight.editorActions.enter.BaseIndentEnterHandler.
package com.intellij.codeInsight.editorActions.enter;

public class BaseIndentEnterHandler {
}
