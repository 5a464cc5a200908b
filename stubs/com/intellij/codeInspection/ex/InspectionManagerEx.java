// Stand-in for the host platform's com.intellij.codeInspection.ex.InspectionManagerEx.
package com.intellij.codeInspection.ex;

public class InspectionManagerEx {
}
