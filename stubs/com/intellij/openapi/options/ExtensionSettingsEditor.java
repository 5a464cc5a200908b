// Stand-in for the host platform's com.intellij.openapi.options.ExtensionSettingsEditor.
package com.intellij.openapi.options;

/** Marks a settings editor that a run configuration extension adds to the configuration's form. */
public interface ExtensionSettingsEditor {
}
