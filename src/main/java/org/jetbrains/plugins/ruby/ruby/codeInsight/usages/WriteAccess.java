/*
 * Marker type with no members, grouping Access kinds that write.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

public interface WriteAccess extends Access {
}
