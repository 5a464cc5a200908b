// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.NamedLibraryElement.
package com.intellij.ide.projectView.impl.nodes;

public class NamedLibraryElement {
}
