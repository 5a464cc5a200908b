// Stand-in for the coverage plug-in: com.intellij.coverage.BaseCoverageSuite.
package com.intellij.coverage;

public class BaseCoverageSuite {
}
