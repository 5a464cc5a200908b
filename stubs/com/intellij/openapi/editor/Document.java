// Stand-in for the host platform's com.intellij.openapi.editor.Document.
package com.intellij.openapi.editor;

public class Document {
}
