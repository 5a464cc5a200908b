// Stand-in for the host platform's com.intellij.psi.filters.position.FilterPattern.
package com.intellij.psi.filters.position;

public class FilterPattern {
}
