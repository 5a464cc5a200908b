// Stand-in for the host platform's com.intellij.application.options.colors.InspectionColorSettingsPage.
package com.intellij.application.options.colors;

public interface InspectionColorSettingsPage {
}
