// Stand-in for the host platform's com.intellij.ide.fileTemplates.DefaultCreateFromTemplateHandler.
package com.intellij.ide.fileTemplates;

public class DefaultCreateFromTemplateHandler {
}
