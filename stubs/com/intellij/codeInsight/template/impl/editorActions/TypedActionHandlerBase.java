// Stand-in for the host platform's com.intellij.codeInsight.template.impl.editorActions.TypedActionHandlerBase.
package com.intellij.codeInsight.template.impl.editorActions;

public class TypedActionHandlerBase {
}
