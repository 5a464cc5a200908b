// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionToolbarPosition.
package com.intellij.openapi.actionSystem;

public class ActionToolbarPosition {
}
