/*
 * Marker subtype of RStringLiteral that adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

public interface RBaseString extends RStringLiteral
{
}
