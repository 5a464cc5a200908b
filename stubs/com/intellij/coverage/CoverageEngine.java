// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageEngine.
package com.intellij.coverage;

public class CoverageEngine {
}
