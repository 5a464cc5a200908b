// Stand-in for the host platform's com.intellij.openapi.editor.CaretModel.
package com.intellij.openapi.editor;

public class CaretModel {
}
