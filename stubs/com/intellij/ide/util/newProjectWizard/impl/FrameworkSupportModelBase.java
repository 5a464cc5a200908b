// Stand-in for the host platform's com.intellij.ide.util.newProjectWizard.impl.FrameworkSupportModelBase.
package com.intellij.ide.util.newProjectWizard.impl;

public class FrameworkSupportModelBase {
}
