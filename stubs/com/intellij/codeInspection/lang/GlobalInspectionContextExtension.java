// Stand-in for the host platform's com.intellij.codeInspection.lang.GlobalInspectionContextExtension.
package com.intellij.codeInspection.lang;

public interface GlobalInspectionContextExtension<T> {
}
