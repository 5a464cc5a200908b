package org.jetbrains.plugins.ruby.utils;

/**
 * Common ground of the classes that turn documentation markup into HTML.
 */
public interface MarkupConstants {
}
