// Stand-in for the host platform's com.intellij.ide.actions.OpenFileAction.
package com.intellij.ide.actions;

public class OpenFileAction {
}
