// Stand-in for the host platform's com.intellij.ide.ui.SplitterProportionsDataImpl.
package com.intellij.ide.ui;

public class SplitterProportionsDataImpl {
}
