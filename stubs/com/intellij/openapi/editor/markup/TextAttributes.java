// Stand-in for the host platform's com.intellij.openapi.editor.markup.TextAttributes.
package com.intellij.openapi.editor.markup;

public class TextAttributes {
}
