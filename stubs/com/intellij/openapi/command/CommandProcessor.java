// Stand-in for the host platform's com.intellij.openapi.command.CommandProcessor.
package com.intellij.openapi.command;

public class CommandProcessor {
}
