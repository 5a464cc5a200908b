// Stand-in for the host platform's com.intellij.psi.impl.CheckUtil.
package com.intellij.psi.impl;

public class CheckUtil {
}
