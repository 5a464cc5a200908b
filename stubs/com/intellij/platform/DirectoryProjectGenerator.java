// Stand-in for the host platform's com.intellij.platform.DirectoryProjectGenerator.
package com.intellij.platform;

public class DirectoryProjectGenerator<T> {
}
