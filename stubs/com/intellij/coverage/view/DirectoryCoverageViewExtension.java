// Stand-in for the coverage plug-in: com.intellij.coverage.view.DirectoryCoverageViewExtension.
package com.intellij.coverage.view;

public class DirectoryCoverageViewExtension {
}
