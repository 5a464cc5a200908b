// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplate.
package com.intellij.ide.fileTemplates;

public class FileTemplate {
}
