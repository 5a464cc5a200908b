// Stand-in for the host platform's com.intellij.openapi.actionSystem.IdeActions.
package com.intellij.openapi.actionSystem;

public class IdeActions {
}
