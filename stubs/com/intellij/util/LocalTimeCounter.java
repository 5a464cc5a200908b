// Stand-in for the host platform's com.intellij.util.LocalTimeCounter.
package com.intellij.util;

public class LocalTimeCounter {
}
