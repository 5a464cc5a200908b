// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportModel.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkSupportModel {
}
