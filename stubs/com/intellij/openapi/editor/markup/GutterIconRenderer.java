// Stand-in for the host platform's com.intellij.openapi.editor.markup.GutterIconRenderer.
package com.intellij.openapi.editor.markup;

public class GutterIconRenderer {
}
