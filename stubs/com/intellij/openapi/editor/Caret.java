// Stand-in for the host platform's com.intellij.openapi.editor.Caret.
package com.intellij.openapi.editor;

public class Caret {
}
