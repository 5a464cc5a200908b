// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkVersion.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkVersion {
}
