// Stand-in for the host platform's com.intellij.util.IncorrectOperationException.
package com.intellij.util;

public class IncorrectOperationException {
}
