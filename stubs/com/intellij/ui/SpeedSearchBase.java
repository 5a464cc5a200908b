// Stand-in for the host platform's com.intellij.ui.SpeedSearchBase.
package com.intellij.ui;

public class SpeedSearchBase<T> {
}
