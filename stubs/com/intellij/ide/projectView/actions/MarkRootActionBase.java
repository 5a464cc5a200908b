// Stand-in for the host platform's com.intellij.ide.projectView.actions.MarkRootActionBase.
package com.intellij.ide.projectView.actions;

public class MarkRootActionBase {
}
