// Stand-in for the host platform's com.intellij.openapi.editor.EditorModificationUtil.
package com.intellij.openapi.editor;

public class EditorModificationUtil {
}
