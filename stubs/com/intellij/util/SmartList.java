// Stand-in for the host platform's com.intellij.util.SmartList.
package com.intellij.util;

public class SmartList {
}
