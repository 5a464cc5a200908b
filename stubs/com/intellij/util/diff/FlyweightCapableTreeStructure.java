// Stand-in for the host platform's com.intellij.util.diff.FlyweightCapableTreeStructure.
package com.intellij.util.diff;

public class FlyweightCapableTreeStructure<T> {
}
