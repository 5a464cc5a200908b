// Stand-in for the host platform's com.intellij.find.FindResult.
package com.intellij.find;

public class FindResult {
}
