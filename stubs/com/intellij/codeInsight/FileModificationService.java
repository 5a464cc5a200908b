// Stand-in for the host platform's com.intellij.codeInsight.FileModificationService.
package com.intellij.codeInsight;

public class FileModificationService {
}
