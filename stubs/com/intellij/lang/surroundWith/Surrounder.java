// Stand-in for the host platform's com.intellij.lang.surroundWith.Surrounder.
package com.intellij.lang.surroundWith;

public class Surrounder {
}
