// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.CreateFromTemplateAction.
package com.intellij.ide.fileTemplates.actions;

public class CreateFromTemplateAction {
}
