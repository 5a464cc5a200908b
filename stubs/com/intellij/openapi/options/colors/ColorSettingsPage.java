// Stand-in for the host platform's com.intellij.openapi.options.colors.ColorSettingsPage.
package com.intellij.openapi.options.colors;

public interface ColorSettingsPage {
}
