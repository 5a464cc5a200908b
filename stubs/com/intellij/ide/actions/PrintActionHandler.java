// Stand-in for the host platform's com.intellij.ide.actions.PrintActionHandler.
package com.intellij.ide.actions;

public class PrintActionHandler {
}
