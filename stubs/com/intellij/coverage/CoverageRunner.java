// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageRunner.
package com.intellij.coverage;

public class CoverageRunner {
}
