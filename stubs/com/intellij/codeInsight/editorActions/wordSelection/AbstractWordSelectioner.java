// Stand-in for the host platform's com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner.
package com.intellij.codeInsight.editorActions.wordSelection;

public class AbstractWordSelectioner {
}
