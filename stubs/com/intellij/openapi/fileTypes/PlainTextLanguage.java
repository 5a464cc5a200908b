// Stand-in for the host platform's com.intellij.openapi.fileTypes.PlainTextLanguage.
package com.intellij.openapi.fileTypes;

public class PlainTextLanguage {
}
