// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionGroup.
package com.intellij.openapi.actionSystem;

public class ActionGroup {
}
