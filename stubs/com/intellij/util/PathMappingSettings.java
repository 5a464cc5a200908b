// Stand-in for the host platform's com.intellij.util.PathMappingSettings.
package com.intellij.util;

public class PathMappingSettings {
}
