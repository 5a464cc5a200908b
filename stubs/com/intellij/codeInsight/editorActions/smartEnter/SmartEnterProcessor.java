// Stand-in for the host platform's com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor.
package com.intellij.codeInsight.editorActions.smartEnter;

public class SmartEnterProcessor {
}
