// Stand-in for the host platform's com.intellij.diff.contents.DiffContent.
package com.intellij.diff.contents;

public class DiffContent {
}
