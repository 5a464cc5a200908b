// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageHelper.
package com.intellij.coverage;

public class CoverageHelper {
}
