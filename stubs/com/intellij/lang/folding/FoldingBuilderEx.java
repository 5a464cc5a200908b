// Stand-in for the host platform's com.intellij.lang.folding.FoldingBuilderEx.
package com.intellij.lang.folding;

public class FoldingBuilderEx {
}
