// Stand-in for the host platform's com.intellij.codeInsight.generation.CommenterDataHolder.
package com.intellij.codeInsight.generation;

public class CommenterDataHolder {
}
