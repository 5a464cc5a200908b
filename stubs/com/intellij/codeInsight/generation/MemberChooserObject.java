// Stand-in for the host platform's com.intellij.codeInsight.generation.MemberChooserObject.
package com.intellij.codeInsight.generation;

/** An item of the member chooser: its text. */
public interface MemberChooserObject {
  String getText();
}
