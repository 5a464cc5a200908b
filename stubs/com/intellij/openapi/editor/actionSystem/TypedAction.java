// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.TypedAction.
package com.intellij.openapi.editor.actionSystem;

public class TypedAction {
}
