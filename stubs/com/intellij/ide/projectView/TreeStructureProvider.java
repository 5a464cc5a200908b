// Stand-in for the host platform's com.intellij.ide.projectView.TreeStructureProvider.
package com.intellij.ide.projectView;

public interface TreeStructureProvider {
}
