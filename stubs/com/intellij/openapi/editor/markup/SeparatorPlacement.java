// Stand-in for the host platform's com.intellij.openapi.editor.markup.SeparatorPlacement.
package com.intellij.openapi.editor.markup;

public enum SeparatorPlacement {
  TOP, BOTTOM
}
