// Stand-in for the host platform's com.intellij.application.options.colors.InspectionColorSettingsPage.
package com.intellij.application.options.colors;

/** Marks a color settings page whose demo text shows the inspections' highlighting too. */
public interface InspectionColorSettingsPage {
}
