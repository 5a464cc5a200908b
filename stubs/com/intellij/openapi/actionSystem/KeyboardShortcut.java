// Stand-in for the host platform's com.intellij.openapi.actionSystem.KeyboardShortcut.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.Objects;

/** One key stroke, or two pressed one after the other. */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    myFirstKeyStroke = Objects.requireNonNull(firstKeyStroke);
    mySecondKeyStroke = secondKeyStroke;
  }

  /** Parses a key stroke such as "ctrl R" or "alt shift N"; null if the text is no key stroke. */
  public static KeyboardShortcut fromString(String text) {
    KeyStroke stroke = KeyStroke.getKeyStroke(text);
    return stroke == null ? null : new KeyboardShortcut(stroke, null);
  }

  public KeyStroke getFirstKeyStroke() { return myFirstKeyStroke; }

  public KeyStroke getSecondKeyStroke() { return mySecondKeyStroke; }

  @Override
  public boolean isKeyboard() { return true; }

  @Override
  public boolean startsWith(Shortcut shortcut) {
    return shortcut instanceof KeyboardShortcut other && myFirstKeyStroke.equals(other.myFirstKeyStroke)
           && (other.mySecondKeyStroke == null || other.mySecondKeyStroke.equals(mySecondKeyStroke));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof KeyboardShortcut other && myFirstKeyStroke.equals(other.myFirstKeyStroke)
           && Objects.equals(mySecondKeyStroke, other.mySecondKeyStroke);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFirstKeyStroke, mySecondKeyStroke);
  }

  @Override
  public String toString() {
    return myFirstKeyStroke + (mySecondKeyStroke == null ? "" : ", " + mySecondKeyStroke);
  }
}
