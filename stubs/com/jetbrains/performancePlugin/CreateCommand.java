// Stand-in for the performance-testing plug-in: com.jetbrains.performancePlugin.CreateCommand.
package com.jetbrains.performancePlugin;

public class CreateCommand {
}
