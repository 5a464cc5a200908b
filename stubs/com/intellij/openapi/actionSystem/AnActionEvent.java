// Stand-in for the host platform's com.intellij.openapi.actionSystem.AnActionEvent.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
}
