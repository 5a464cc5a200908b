// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageRunnerData.
package com.intellij.coverage;

public class CoverageRunnerData {
}
