// Stand-in for the host platform's com.intellij.openapi.editor.SelectionModel.
package com.intellij.openapi.editor;

public class SelectionModel {
}
