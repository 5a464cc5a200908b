// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.CommonContentEntriesEditor.
package com.intellij.openapi.roots.ui.configuration;

public class CommonContentEntriesEditor {
}
