// Stand-in for the host platform's com.intellij.openapi.options.SettingsEditorGroup.
package com.intellij.openapi.options;

public class SettingsEditorGroup<T> {
}
