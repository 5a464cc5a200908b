// Stand-in for the host platform's com.intellij.openapi.diff.impl.settings.DiffPreviewProvider.
package com.intellij.openapi.diff.impl.settings;

public class DiffPreviewProvider {
}
