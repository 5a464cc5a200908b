// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplateUtil.
package com.intellij.ide.fileTemplates;

public class FileTemplateUtil {
}
