// Stand-in for the host platform's com.intellij.debugger.PositionManagerFactory.
package com.intellij.debugger;

public class PositionManagerFactory {
}
