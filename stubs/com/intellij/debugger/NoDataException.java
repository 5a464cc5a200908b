// Stand-in for the host platform's com.intellij.debugger.NoDataException.
package com.intellij.debugger;

public class NoDataException {
}
