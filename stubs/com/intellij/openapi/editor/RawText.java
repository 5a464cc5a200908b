// Stand-in for the host platform's com.intellij.openapi.editor.RawText.
package com.intellij.openapi.editor;

public class RawText {
}
