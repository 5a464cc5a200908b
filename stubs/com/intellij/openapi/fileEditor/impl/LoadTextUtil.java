// Stand-in for the host platform's com.intellij.openapi.fileEditor.impl.LoadTextUtil.
package com.intellij.openapi.fileEditor.impl;

public class LoadTextUtil {
}
