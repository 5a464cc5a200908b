// Stand-in for the host platform's com.intellij.testFramework.LightVirtualFile.
package com.intellij.testFramework;

public class LightVirtualFile {
}
