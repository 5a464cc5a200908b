// Stand-in for the host platform's com.intellij.util.PathsList.
package com.intellij.util;

public class PathsList {
}
