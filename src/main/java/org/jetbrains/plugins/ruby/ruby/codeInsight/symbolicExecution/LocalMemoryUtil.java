/*
 * Declares an empty public class with no members.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

public class LocalMemoryUtil {
}
