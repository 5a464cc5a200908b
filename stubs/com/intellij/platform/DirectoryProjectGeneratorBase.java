// Stand-in for the host platform's com.intellij.platform.DirectoryProjectGeneratorBase.
package com.intellij.platform;

public class DirectoryProjectGeneratorBase<T> {
}
