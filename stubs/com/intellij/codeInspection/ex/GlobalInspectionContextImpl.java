// Stand-in for the host platform's com.intellij.codeInspection.ex.GlobalInspectionContextImpl.
package com.intellij.codeInspection.ex;

public class GlobalInspectionContextImpl {
}
