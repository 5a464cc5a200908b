// Stand-in for the host platform's com.intellij.openapi.options.SettingsEditor.
package com.intellij.openapi.options;

public class SettingsEditor<T> {
}
