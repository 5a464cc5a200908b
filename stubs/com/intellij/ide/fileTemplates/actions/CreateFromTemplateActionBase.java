// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.CreateFromTemplateActionBase.
package com.intellij.ide.fileTemplates.actions;

public class CreateFromTemplateActionBase {
}
