// Stand-in for the host platform's com.intellij.ide.util.projectWizard.WebProjectTemplate.
package com.intellij.ide.util.projectWizard;

public class WebProjectTemplate {
}
