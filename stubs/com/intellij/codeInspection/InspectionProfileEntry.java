// Stand-in for the host platform's com.intellij.codeInspection.InspectionProfileEntry.
package com.intellij.codeInspection;

public class InspectionProfileEntry {
}
