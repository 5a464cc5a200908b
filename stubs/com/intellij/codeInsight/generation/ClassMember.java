// Stand-in for the host platform's com.intellij.codeInsight.generation.ClassMember.
package com.intellij.codeInsight.generation;

/** A member of a class in the member chooser, grouped under its parent node. */
public interface ClassMember extends MemberChooserObject {
  ClassMember[] EMPTY_ARRAY = new ClassMember[0];

  MemberChooserObject getParentNodeDelegate();
}
