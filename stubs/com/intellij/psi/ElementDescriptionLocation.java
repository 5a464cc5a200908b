// Stand-in for the host platform's com.intellij.psi.ElementDescriptionLocation.
package com.intellij.psi;

/** Where an element's description is shown (usage view, rename dialog...). */
public abstract class ElementDescriptionLocation {
}
