// Stand-in for the host platform's com.intellij.ide.ui.search.OptionDescription.
package com.intellij.ide.ui.search;

public class OptionDescription {
}
