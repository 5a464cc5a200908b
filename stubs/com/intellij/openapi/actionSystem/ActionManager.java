// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionManager.
package com.intellij.openapi.actionSystem;

public class ActionManager {
}
