// Stand-in for the host platform's com.intellij.openapi.vfs.encoding.EncodingManager.
package com.intellij.openapi.vfs.encoding;

public class EncodingManager {
}
