// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.Position.
package com.intellij.codeInsight.codeFragment;

public class Position {
}
