// Stand-in for the host platform's com.intellij.openapi.fileTypes.LanguageFileType.
package com.intellij.openapi.fileTypes;

public class LanguageFileType {
}
