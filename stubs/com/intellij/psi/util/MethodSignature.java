// Stand-in for the host platform's com.intellij.psi.util.MethodSignature.
package com.intellij.psi.util;

public class MethodSignature {
}
