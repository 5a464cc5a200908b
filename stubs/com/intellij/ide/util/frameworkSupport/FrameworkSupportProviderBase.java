// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkSupportProviderBase {
}
