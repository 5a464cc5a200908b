// Stand-in for the host platform's com.intellij.codeInspection.ex.InspectionToolWrapper.
package com.intellij.codeInspection.ex;

public class InspectionToolWrapper {
}
