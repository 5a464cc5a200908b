// Stand-in for the host platform's com.intellij.psi.util.CachedValuesManager.
package com.intellij.psi.util;

public class CachedValuesManager {
}
