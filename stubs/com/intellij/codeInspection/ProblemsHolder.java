// Stand-in for the host platform's com.intellij.codeInspection.ProblemsHolder.
package com.intellij.codeInspection;

public class ProblemsHolder {
}
