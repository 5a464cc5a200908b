// Stand-in for the host platform's com.intellij.lang.WhitespacesAndCommentsBinder.
package com.intellij.lang;

public class WhitespacesAndCommentsBinder {
}
