// Stand-in for the host platform's com.intellij.openapi.util.io.FileUtilRt.
package com.intellij.openapi.util.io;

public class FileUtilRt {
}
