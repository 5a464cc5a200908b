// Stand-in for the host platform's com.intellij.ide.util.InheritedMembersNodeProvider.
package com.intellij.ide.util;

public class InheritedMembersNodeProvider {
}
