// Stand-in for the host platform's com.intellij.pom.NavigatableAdapter.
package com.intellij.pom;

public class NavigatableAdapter {
}
