// Stand-in for the host platform's com.intellij.openapi.options.colors.ColorDescriptor.
package com.intellij.openapi.options.colors;

public class ColorDescriptor {
}
