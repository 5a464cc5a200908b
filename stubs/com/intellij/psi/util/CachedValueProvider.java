// Stand-in for the host platform's com.intellij.psi.util.CachedValueProvider.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
}
