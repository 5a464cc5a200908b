// Stand-in for the host platform's com.intellij.psi.impl.ResolveScopeManager.
package com.intellij.psi.impl;

public class ResolveScopeManager {
}
