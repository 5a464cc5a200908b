// Stand-in for the host platform's com.intellij.codeInspection.ex.Tools.
package com.intellij.codeInspection.ex;

public class Tools {
}
