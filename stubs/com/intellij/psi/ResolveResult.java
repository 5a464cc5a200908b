// Stand-in for the host platform's com.intellij.psi.ResolveResult.
package com.intellij.psi;

public class ResolveResult {
}
