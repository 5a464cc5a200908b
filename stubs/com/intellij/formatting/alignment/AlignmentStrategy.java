// Stand-in for the host platform's com.intellij.formatting.alignment.AlignmentStrategy.
package com.intellij.formatting.alignment;

public class AlignmentStrategy {
}
