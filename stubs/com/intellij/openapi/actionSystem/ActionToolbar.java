// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionToolbar.
package com.intellij.openapi.actionSystem;

public class ActionToolbar {
}
