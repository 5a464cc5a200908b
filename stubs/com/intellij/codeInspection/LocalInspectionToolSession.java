// Stand-in for the host platform's com.intellij.codeInspection.LocalInspectionToolSession.
package com.intellij.codeInspection;

public class LocalInspectionToolSession {
}
