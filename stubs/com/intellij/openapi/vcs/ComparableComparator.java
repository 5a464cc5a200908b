// Stand-in for the host platform's com.intellij.openapi.vcs.ComparableComparator.
package com.intellij.openapi.vcs;

public class ComparableComparator {
}
