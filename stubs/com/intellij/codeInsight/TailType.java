// Stand-in for the host platform's com.intellij.codeInsight.TailType.
package com.intellij.codeInsight;

public class TailType {
}
