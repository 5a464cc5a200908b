package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * The usage declares the exception variable of a rescue clause.
 */
public interface RescueBlockParameterAccess extends ParameterAccess, ExplicitTypeAccess {
}
