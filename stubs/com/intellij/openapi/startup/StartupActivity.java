// Stand-in for the host platform's com.intellij.openapi.startup.StartupActivity.
package com.intellij.openapi.startup;

public interface StartupActivity {
}
