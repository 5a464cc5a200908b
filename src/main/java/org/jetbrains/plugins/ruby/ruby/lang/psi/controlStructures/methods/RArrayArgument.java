/*
 * Marker subtype of RArgument that adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

public interface RArrayArgument extends RArgument {
}
