// Stand-in for the host platform's com.intellij.ide.GeneralSettings.
package com.intellij.ide;

public class GeneralSettings {
}
