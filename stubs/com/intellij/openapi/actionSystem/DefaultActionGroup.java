// Stand-in for the host platform's com.intellij.openapi.actionSystem.DefaultActionGroup.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup {
}
