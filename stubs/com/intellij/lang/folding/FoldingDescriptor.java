// Stand-in for the host platform's com.intellij.lang.folding.FoldingDescriptor.
package com.intellij.lang.folding;

public class FoldingDescriptor {
}
