// Stand-in for the host platform's com.intellij.openapi.ui.playback.commands.AbstractCommand.
package com.intellij.openapi.ui.playback.commands;

import com.intellij.openapi.ui.playback.PlaybackContext;

import org.jetbrains.concurrency.Promise;

/** One command of a recorded (performance test) script: its text and line. */
public abstract class AbstractCommand {
  public static final String CMD_PREFIX = "%";

  private final String myText;
  private final int myLine;
  private final boolean myExecuteInAwt;

  protected AbstractCommand(String text, int line) {
    this(text, line, false);
  }

  protected AbstractCommand(String text, int line, boolean executeInAwt) {
    myText = text;
    myLine = line;
    myExecuteInAwt = executeInAwt;
  }

  public String getText() { return myText; }
  public int getLine() { return myLine; }

  /** Runs the command; the promise is done when the command is. */
  public final Promise<Object> execute(PlaybackContext context) {
    context.message(myText, myLine);
    // This stub runs the command on the calling thread and ignores executeInAwt, which the
    // platform uses to choose the event thread.
    return _execute(context);
  }

  protected abstract Promise<Object> _execute(PlaybackContext context);
}
