// Stand-in for the host platform's com.intellij.openapi.ui.popup.Balloon.
package com.intellij.openapi.ui.popup;

public class Balloon {
}
