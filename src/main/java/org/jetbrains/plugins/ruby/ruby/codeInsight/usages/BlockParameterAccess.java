package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * The usage declares a block's parameter.
 */
public interface BlockParameterAccess extends ParameterAccess, ExplicitTypeAccess {
}
