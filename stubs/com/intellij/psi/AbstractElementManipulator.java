// Stand-in for the host platform's com.intellij.psi.AbstractElementManipulator.
package com.intellij.psi;

public class AbstractElementManipulator<T> {
}
