// Stand-in for the host platform's com.intellij.ide.actions.CreateFileFromTemplateAction.
package com.intellij.ide.actions;

public class CreateFileFromTemplateAction {
}
