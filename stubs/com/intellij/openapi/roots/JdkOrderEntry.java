// Stand-in for the host platform's com.intellij.openapi.roots.JdkOrderEntry.
package com.intellij.openapi.roots;

public class JdkOrderEntry {
}
