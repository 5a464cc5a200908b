// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageSuite.
package com.intellij.coverage;

public class CoverageSuite {
}
