// Stand-in for the host platform's com.intellij.lang.BracePair.
package com.intellij.lang;

public class BracePair {
}
