// Stand-in for the host platform's com.intellij.codeInsight.highlighting.AbstractCodeBlockSupportHandler.
package com.intellij.codeInsight.highlighting;

public class AbstractCodeBlockSupportHandler {
}
