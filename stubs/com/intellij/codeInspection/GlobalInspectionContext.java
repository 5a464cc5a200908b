// Stand-in for the host platform's com.intellij.codeInspection.GlobalInspectionContext.
package com.intellij.codeInspection;

public class GlobalInspectionContext {
}
