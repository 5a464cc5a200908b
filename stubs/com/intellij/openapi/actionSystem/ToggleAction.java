// Stand-in for the host platform's com.intellij.openapi.actionSystem.ToggleAction.
package com.intellij.openapi.actionSystem;

public class ToggleAction {
}
