// Stand-in for the host platform's com.intellij.codeInsight.generation.ClassMember.
package com.intellij.codeInsight.generation;

public interface ClassMember {
}
