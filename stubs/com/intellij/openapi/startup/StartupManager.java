// Stand-in for the host platform's com.intellij.openapi.startup.StartupManager.
package com.intellij.openapi.startup;

public class StartupManager {
}
