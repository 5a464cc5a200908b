// Stand-in for the host platform's com.intellij.util.indexing.FileContent.
package com.intellij.util.indexing;

public class FileContent {
}
