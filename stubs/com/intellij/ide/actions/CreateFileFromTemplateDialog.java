// Stand-in for the host platform's com.intellij.ide.actions.CreateFileFromTemplateDialog.
package com.intellij.ide.actions;

public class CreateFileFromTemplateDialog {
}
