// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.DocCommandGroupId.
package com.intellij.openapi.editor.actionSystem;

public class DocCommandGroupId {
}
