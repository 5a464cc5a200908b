// Stand-in for the host platform's com.intellij.util.text.CharSequenceHashingStrategy.
package com.intellij.util.text;

public class CharSequenceHashingStrategy {
}
