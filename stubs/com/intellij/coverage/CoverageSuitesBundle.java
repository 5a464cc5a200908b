// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageSuitesBundle.
package com.intellij.coverage;

public class CoverageSuitesBundle {
}
