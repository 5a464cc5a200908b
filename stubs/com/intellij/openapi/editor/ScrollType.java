// Stand-in for the host platform's com.intellij.openapi.editor.ScrollType.
package com.intellij.openapi.editor;

public class ScrollType {
}
