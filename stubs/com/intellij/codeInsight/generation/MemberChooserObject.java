// Stand-in for the host platform's com.intellij.codeInsight.generation.MemberChooserObject.
package com.intellij.codeInsight.generation;

public class MemberChooserObject {
}
