// Stand-in for the host platform's com.intellij.psi.ElementDescriptionLocation.
package com.intellij.psi;

public class ElementDescriptionLocation {
}
