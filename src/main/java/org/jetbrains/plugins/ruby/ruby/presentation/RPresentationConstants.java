/*
 * Bit flags for the presentation formatters, combined with | and tested with &.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

public interface RPresentationConstants {
    int SHOW_NAME = 1;
    int SHOW_INITIALIZER = 0x80;
    int SHOW_PARAMETERS = 0x100;
    int SHOW_FULL_NAME = 0x200;
    int SHOW_CONTAINING_CLASS = 0x1000;
}
