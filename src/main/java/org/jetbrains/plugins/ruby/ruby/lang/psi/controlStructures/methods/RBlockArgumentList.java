/*
 * Marker subtype of RArgumentList that adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

public interface RBlockArgumentList extends RArgumentList {
}
