// Stand-in for the host platform's com.intellij.openapi.ui.playback.commands.AbstractCommand.
package com.intellij.openapi.ui.playback.commands;

public class AbstractCommand {
}
