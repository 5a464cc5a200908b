// Stand-in for the host platform's com.intellij.application.options.colors.ColorSchemeImporter.
package com.intellij.application.options.colors;

public class ColorSchemeImporter {
}
