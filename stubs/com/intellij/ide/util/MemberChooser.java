// Stand-in for the host platform's com.intellij.ide.util.MemberChooser.
package com.intellij.ide.util;

public class MemberChooser<T> {
}
