// Stand-in for the host platform's com.intellij.psi.impl.source.tree.FileElement.
package com.intellij.psi.impl.source.tree;

public class FileElement {
}
