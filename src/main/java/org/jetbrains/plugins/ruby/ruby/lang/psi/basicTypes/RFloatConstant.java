package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

/**
 * A float literal (1.5, 1e3, 1.5r).
 */
public interface RFloatConstant extends RNumericConstant {
}
