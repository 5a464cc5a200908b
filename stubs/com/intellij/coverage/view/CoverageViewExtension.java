// Stand-in for the coverage plug-in: com.intellij.coverage.view.CoverageViewExtension.
package com.intellij.coverage.view;

public class CoverageViewExtension {
}
