// Stand-in for the host platform's com.intellij.debugger.SourcePosition.
package com.intellij.debugger;

public class SourcePosition {
}
