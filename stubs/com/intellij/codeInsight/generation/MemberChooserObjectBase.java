// Stand-in for the host platform's com.intellij.codeInsight.generation.MemberChooserObjectBase.
package com.intellij.codeInsight.generation;

public class MemberChooserObjectBase {
}
