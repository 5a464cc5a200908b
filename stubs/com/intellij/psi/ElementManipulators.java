// Stand-in for the host platform's com.intellij.psi.ElementManipulators.
package com.intellij.psi;

public class ElementManipulators {
}
