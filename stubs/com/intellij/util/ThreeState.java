// Stand-in for the host platform's com.intellij.util.ThreeState.
package com.intellij.util;

public class ThreeState {
}
