// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.CustomComponentAction.
package com.intellij.openapi.actionSystem.ex;

public interface CustomComponentAction {
}
