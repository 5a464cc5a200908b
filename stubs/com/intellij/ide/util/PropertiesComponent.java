// Stand-in for the host platform's com.intellij.ide.util.PropertiesComponent.
package com.intellij.ide.util;

public class PropertiesComponent {
}
