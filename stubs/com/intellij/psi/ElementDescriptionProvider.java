// Stand-in for the host platform's com.intellij.psi.ElementDescriptionProvider.
package com.intellij.psi;

public interface ElementDescriptionProvider {
}
