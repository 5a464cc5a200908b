// Stand-in for the host platform's com.intellij.psi.ResolveScopeProvider.
package com.intellij.psi;

public class ResolveScopeProvider {
}
