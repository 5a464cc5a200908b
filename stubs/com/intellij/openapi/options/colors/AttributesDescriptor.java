// Stand-in for the host platform's com.intellij.openapi.options.colors.AttributesDescriptor.
package com.intellij.openapi.options.colors;

public class AttributesDescriptor {
}
