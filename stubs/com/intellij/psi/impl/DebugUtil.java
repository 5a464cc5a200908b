// Stand-in for the host platform's com.intellij.psi.impl.DebugUtil.
package com.intellij.psi.impl;

public class DebugUtil {
}
