// Stand-in for the host platform's com.intellij.platform.DirectoryProjectConfigurator.
package com.intellij.platform;

public interface DirectoryProjectConfigurator {
}
