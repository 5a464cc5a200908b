// Stand-in for the host platform's com.intellij.ide.actions.runAnything.commands.RunAnythingCommandCustomizer.
package com.intellij.ide.actions.runAnything.commands;

public class RunAnythingCommandCustomizer {
}
