// Stand-in for the coverage plug-in: com.intellij.coverage.view.CoverageViewManager.
package com.intellij.coverage.view;

public class CoverageViewManager {
}
