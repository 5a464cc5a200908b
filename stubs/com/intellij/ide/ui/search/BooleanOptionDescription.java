// Stand-in for the host platform's com.intellij.ide.ui.search.BooleanOptionDescription.
package com.intellij.ide.ui.search;

public class BooleanOptionDescription {
}
