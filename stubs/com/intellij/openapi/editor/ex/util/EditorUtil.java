// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.EditorUtil.
package com.intellij.openapi.editor.ex.util;

public class EditorUtil {
}
