// Stand-in for the host platform's com.intellij.codeInspection.InspectionSuppressor.
package com.intellij.codeInspection;

public interface InspectionSuppressor {
}
