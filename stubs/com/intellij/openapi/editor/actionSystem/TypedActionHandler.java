// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.TypedActionHandler.
package com.intellij.openapi.editor.actionSystem;

public class TypedActionHandler {
}
