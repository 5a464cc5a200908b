// Stand-in for the host platform's com.intellij.openapi.vcs.FileStatus.
package com.intellij.openapi.vcs;

public class FileStatus {
}
