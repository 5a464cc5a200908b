// Stand-in for the host platform's com.intellij.codeInspection.InspectionManager.
package com.intellij.codeInspection;

public class InspectionManager {
}
