// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplateManager.
package com.intellij.ide.fileTemplates;

public class FileTemplateManager {
}
