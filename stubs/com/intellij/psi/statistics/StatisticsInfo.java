// Stand-in for the host platform's com.intellij.psi.statistics.StatisticsInfo.
package com.intellij.psi.statistics;

public class StatisticsInfo {
}
