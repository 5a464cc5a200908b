// Stand-in for the host platform's com.intellij.openapi.command.WriteCommandAction.
package com.intellij.openapi.command;

public class WriteCommandAction {
}
