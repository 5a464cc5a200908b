// Stand-in for the host platform's com.intellij.lang.Commenter.
package com.intellij.lang;

public interface Commenter {
}
