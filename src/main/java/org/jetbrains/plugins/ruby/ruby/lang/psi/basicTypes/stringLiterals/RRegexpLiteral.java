/*
 * Another RStringLiteral subtype that declares no members of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

public interface RRegexpLiteral extends RStringLiteral
{
}
