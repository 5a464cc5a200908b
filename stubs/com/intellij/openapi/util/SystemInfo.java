// Stand-in for the host platform's com.intellij.openapi.util.SystemInfo.
package com.intellij.openapi.util;

public class SystemInfo {
}
