// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.LayerDescriptor.
package com.intellij.openapi.editor.ex.util;

public class LayerDescriptor {
}
