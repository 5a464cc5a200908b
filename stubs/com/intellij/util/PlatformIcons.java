// Stand-in for the host platform's com.intellij.util.PlatformIcons.
package com.intellij.util;

public class PlatformIcons {
}
