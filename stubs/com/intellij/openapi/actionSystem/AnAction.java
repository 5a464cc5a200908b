// Stand-in for the host platform's com.intellij.openapi.actionSystem.AnAction.
package com.intellij.openapi.actionSystem;

public interface AnAction {
}
