// Stand-in for the host platform's com.intellij.openapi.options.ShowSettingsUtil.
package com.intellij.openapi.options;

public class ShowSettingsUtil {
}
