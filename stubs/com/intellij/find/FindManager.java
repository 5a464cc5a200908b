// Stand-in for the host platform's com.intellij.find.FindManager.
package com.intellij.find;

public class FindManager {
}
