package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition;

/**
 * A marker interface for different conditions we are able to analyze
 */
public interface Condition {
}
