// Stand-in for the host platform's com.intellij.openapi.ui.popup.BalloonBuilder.
package com.intellij.openapi.ui.popup;

public class BalloonBuilder {
}
