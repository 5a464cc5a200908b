// Stand-in for the host platform's com.intellij.psi.impl.source.tree.SharedImplUtil.
package com.intellij.psi.impl.source.tree;

public class SharedImplUtil {
}
