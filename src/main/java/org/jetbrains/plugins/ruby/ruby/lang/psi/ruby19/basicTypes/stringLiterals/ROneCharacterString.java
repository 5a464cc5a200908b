/*
 * String literal subtype for one-character strings; it adds no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public interface ROneCharacterString extends RStringLiteral {
}
