// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.ResolveCache.
package com.intellij.psi.impl.source.resolve;

public class ResolveCache {
}
