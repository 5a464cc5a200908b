// Stand-in for the host platform's com.intellij.ide.actions.GotoActionBase.
package com.intellij.ide.actions;

public class GotoActionBase {
}
