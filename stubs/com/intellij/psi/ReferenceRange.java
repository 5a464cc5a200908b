// Stand-in for the host platform's com.intellij.psi.ReferenceRange.
package com.intellij.psi;

public class ReferenceRange {
}
