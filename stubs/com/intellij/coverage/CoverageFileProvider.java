// Stand-in for the coverage plug-in: com.intellij.coverage.CoverageFileProvider.
package com.intellij.coverage;

public class CoverageFileProvider {
}
