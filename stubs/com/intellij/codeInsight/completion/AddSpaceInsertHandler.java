// Stand-in for the host platform's com.intellij.codeInsight.completion.AddSpaceInsertHandler.
package com.intellij.codeInsight.completion;

public class AddSpaceInsertHandler {
}
