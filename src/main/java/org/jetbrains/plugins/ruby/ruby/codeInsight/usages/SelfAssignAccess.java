package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * The usage is the target of a self-assignment such as a += 1 or a ||= b.
 */
public interface SelfAssignAccess extends AssignAccess {
}
