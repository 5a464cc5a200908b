// Stand-in for the host platform's com.intellij.openapi.ui.TextComponentAccessor.
package com.intellij.openapi.ui;

public class TextComponentAccessor<T> {
}
