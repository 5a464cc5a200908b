// Stand-in for the host platform's com.intellij.ide.actions.CreateInDirectoryActionBase.
package com.intellij.ide.actions;

public class CreateInDirectoryActionBase {
}
