// Stand-in for the host platform's com.intellij.openapi.ui.playback.PlaybackContext.
package com.intellij.openapi.ui.playback;

public class PlaybackContext {
}
