// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.PlatformContentEntriesConfigurable.
package com.intellij.openapi.roots.ui.configuration;

public class PlatformContentEntriesConfigurable {
}
