// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkSupportConfigurableBase {
}
