// Stand-in for the host platform's com.intellij.execution.wsl.WSLDistribution.
package com.intellij.execution.wsl;

public class WSLDistribution {
}
