// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageAnnotator.
package com.intellij.coverage;

public class CoverageAnnotator {
}
