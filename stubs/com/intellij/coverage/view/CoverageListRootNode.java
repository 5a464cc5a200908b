// Stand-in for the coverage plug-in: com.intellij.coverage.view.CoverageListRootNode.
package com.intellij.coverage.view;

public class CoverageListRootNode {
}
