// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.ActionPlan.
package com.intellij.openapi.editor.actionSystem;

public class ActionPlan {
}
