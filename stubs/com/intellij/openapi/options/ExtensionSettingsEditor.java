// Stand-in for the host platform's com.intellij.openapi.options.ExtensionSettingsEditor.
package com.intellij.openapi.options;

public interface ExtensionSettingsEditor {
}
