// Stand-in for the host platform's com.intellij.ide.highlighter.ArchiveFileType.
package com.intellij.ide.highlighter;

public class ArchiveFileType {
}
