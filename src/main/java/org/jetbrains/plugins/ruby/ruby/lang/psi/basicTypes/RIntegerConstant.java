package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

/**
 * An integer literal (42, 0x2a, 1_000, 3r, 2i).
 */
public interface RIntegerConstant extends RNumericConstant {
}
