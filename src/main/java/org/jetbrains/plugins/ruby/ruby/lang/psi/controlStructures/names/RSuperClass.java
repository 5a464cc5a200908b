/*
 * Marker type over RPsiElement; it declares no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RSuperClass extends RPsiElement {
}
