// Stand-in for the host platform's com.intellij.codeInspection.LocalInspectionTool.
package com.intellij.codeInspection;

public class LocalInspectionTool {
}
