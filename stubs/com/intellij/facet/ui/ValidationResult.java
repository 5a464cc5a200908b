// Stand-in for the host platform's com.intellij.facet.ui.ValidationResult.
package com.intellij.facet.ui;

public class ValidationResult {
}
