// Stand-in for the performance-testing plug-in: com.jetbrains.performancePlugin.CommandProvider.
package com.jetbrains.performancePlugin;

public interface CommandProvider {
}
