// Stand-in for the host platform's com.intellij.ide.structureView.TreeBasedStructureViewBuilder.
package com.intellij.ide.structureView;

public class TreeBasedStructureViewBuilder {
}
