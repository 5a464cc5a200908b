package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * The usage declares a method's parameter.
 */
public interface MethodParameterAccess extends ParameterAccess, ExplicitTypeAccess {
}
