// Stand-in for the host platform's com.intellij.util.SystemProperties.
package com.intellij.util;

public class SystemProperties {
}
