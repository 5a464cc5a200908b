/*
 * Evaluates Ruby console input against the paused frame of a debug session. runExecuteAction reads
 * the editor text and, on a pooled thread, asks the debugger evaluator for expression info. Back
 * on the UI thread it either keeps the user editing with a continuation prompt and a new line, or
 * hands the text to the base handler, which leads to execute. execute evaluates the text wrapped
 * in inspect against the current stack frame off the UI thread, then prints the answer on the UI
 * thread. The prompt shows the wait marker while work is pending, and every other prompt is
 * prefixed with the indent stored from the last incomplete expression.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.BaseConsoleExecuteActionHandler;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.DocumentUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebuggerEvaluator;
import org.rubyforge.debugcommons.model.ExpressionInfo;

public class RubyConsoleExecuteActionHandler extends BaseConsoleExecuteActionHandler {
  /**
   * Balloon notifications tied to the Debug tool window and not logged by default; used with the
   * status bar text in printWindowInfo.
   */
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Debugger console", ToolWindowId.DEBUG, false);
  private static final String USUAL_PROMPT = ">";
  private static final String MORE_PROMPT = "*";
  private static final String WAIT_PROMPT = "..";

  @NotNull
  private final RubyLanguageConsole myConsoleView;
  @Nullable
  private ProcessHandler myProcessHandler;
  @NotNull
  private final RubyDebugProcess myDebugProcess;
  @NotNull
  private final Project myProject;
  /**
   * Makes the history key hint appear at most once for this handler.
   */
  private boolean hasShownHistoryTraversalNotification = false;

  /**
   * Indent reported for the last incomplete expression, reset to 0 once an expression is executed;
   * setPrompt puts it in front of the prompt, so an indent of 2 with MORE_PROMPT shows "2*".
   */
  private int myConsoleIndent = 0;

  public RubyConsoleExecuteActionHandler(@NotNull RubyLanguageConsole view, @NotNull RubyDebugProcess process) {
    super(true);
    myConsoleView = view;
    myDebugProcess = process;
    myProject = view.getProject();

    // Deferred to the UI thread; the indent is still 0 here, so the first prompt reads "0>".
    ApplicationManager.getApplication().invokeLater(() -> setPrompt(USUAL_PROMPT));

  }

  public void setProcessHandler(@Nullable final ProcessHandler processHandler) {
    myProcessHandler = processHandler;
  }

  public boolean isProcessTerminated() {
    // A handler that was never set counts as terminated.
    return myProcessHandler == null || myProcessHandler.isProcessTerminated();
  }

  @Override
  public void execute(@NotNull final String text, @NotNull LanguageConsoleView consoleView) {
    // Shows the wait prompt until processEvaluatedResult restores the usual one.
    freezeConsole();

    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      XStackFrame currentStackFrame = myDebugProcess.getSession().getCurrentStackFrame();
      // Even without a frame, processEvaluatedResult still runs with null, so the prompt is
      // restored and nothing is printed.
      if (currentStackFrame == null) {
        processEvaluatedResult(null);
        return;
      }

      // The text is sent as "(text).inspect", so the answer is Ruby's inspect form of the value.
      String result = RubyDebuggerEvaluator.evaluateExpression(currentStackFrame, getInspectionText(text));
      processEvaluatedResult(result);
    });
  }

  private void processEvaluatedResult(@Nullable String result) {
    ApplicationManager.getApplication().invokeLater(() -> {
      recoverConsole(USUAL_PROMPT);
      if (result != null) {
        printAnswer(result + "\n");
      }

      ConsoleHistoryController controller = ConsoleHistoryController.getController(getConsole());
      // shouldNotifyAboutHistoryTraversalKeys is checked last, so the one-time flag is only spent
      // once history exists.
      if (controller != null && controller.hasHistory() && shouldNotifyAboutHistoryTraversalKeys()) {
        Shortcut[] prevShortcuts = controller.getHistoryPrev().getShortcutSet().getShortcuts();
        Shortcut[] nextShortcuts = controller.getHistoryNext().getShortcutSet().getShortcuts();
        // The hint needs a shortcut for both directions and names only the first shortcut of each.
        if (prevShortcuts.length > 0 && nextShortcuts.length > 0) {
          String goPrevName = KeymapUtil.getShortcutText(prevShortcuts[0]);
          String goNextName = KeymapUtil.getShortcutText(nextShortcuts[0]);
          printWindowInfo(RBundle.message("debugger.console.history.traverse.hint", goPrevName, goNextName), NotificationType.INFORMATION);
        }
      }
    });
  }

  private boolean shouldNotifyAboutHistoryTraversalKeys() {
    // True on the first call only; every later call returns false.
    if (!hasShownHistoryTraversalNotification) {
      hasShownHistoryTraversalNotification = true;
      return true;
    }

    return false;
  }

  private void printAnswer(String s) {
    // The result already ends in a newline from processEvaluatedResult, so each answer is followed
    // by two line breaks.
    myConsoleView.print("=> " + s + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
  }

  @Override
  public void runExecuteAction(@NotNull LanguageConsoleView consoleView) {
    freezeConsole();

    final String text = consoleView.getEditorDocument().getText();

    // Blank input sends nothing; the prompt switches to MORE_PROMPT and the stored indent is kept.
    if (StringUtil.isEmptyOrSpaces(text)) {
      recoverConsole(MORE_PROMPT);
      return;
    }

    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // Without a frame, the user gets a warning in both the status bar and a balloon.
      if (myDebugProcess.getSession().getCurrentStackFrame() == null) {
        ApplicationManager.getApplication().invokeLater(() -> {
          printWindowInfo(RBundle.message("debugger.console.no.stack.frame.available"), NotificationType.WARNING);
          recoverConsole(USUAL_PROMPT);
        });
        return;
      }

      final XDebuggerEvaluator evaluator = myDebugProcess.getEvaluator();
      // No evaluator means nothing can be checked, so only the usual prompt is restored.
      if (evaluator == null) {
        ApplicationManager.getApplication().invokeLater(() -> recoverConsole(USUAL_PROMPT));
        return;
      }

      // The returned info decides in processCalculatedExpressionInfo whether to continue the input
      // or execute it; null is treated as complete.
      ExpressionInfo expressionInfo = ((RubyDebuggerEvaluator)evaluator).getExpressionInfo(text);
      processCalculatedExpressionInfo(expressionInfo, consoleView);
    });
  }

  private void processCalculatedExpressionInfo(@Nullable ExpressionInfo expressionInfo, @NotNull LanguageConsoleView consoleView) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (expressionInfo != null && expressionInfo.isIncomplete()) {
        // The indent is stored before recoverConsole so the new prompt already carries it.
        myConsoleIndent = expressionInfo.getIndent();

        // A prompt type supplied by the debugger wins over the generic continuation marker.
        if (expressionInfo.getPromptType() != null) {
          recoverConsole(expressionInfo.getPromptType());
        }
        else {
          recoverConsole(MORE_PROMPT);
        }

        // Instead of executing, a line break is inserted at the caret so the user keeps typing the
        // multi-line expression.
        addNewline(consoleView);
      }
      else {
        // The indent is reset first, so the restored prompt reads "0>".
        myConsoleIndent = 0;
        recoverConsole(USUAL_PROMPT);
        // The base handler takes the text from the editor and calls execute, which shows the wait
        // prompt again.
        super.runExecuteAction(consoleView);

        // frames and variables probably have been changed, so ask UI to rebuild them
        final XDebugSession session = myDebugProcess.getSession();
        RubyDebuggerSupportUtils.invalidateSessionFrames(session);
        session.rebuildViews();
      }
    });
  }

  private void freezeConsole() {
    setPrompt(WAIT_PROMPT);
  }

  private void recoverConsole(@NotNull final String prompt) {
    setPrompt(prompt);
  }

  private void setPrompt(@NotNull final String prompt) {
    // The wait marker is shown bare; every other prompt is prefixed with the indent number.
    if (WAIT_PROMPT.equals(prompt)) {
      getConsole().setPrompt(WAIT_PROMPT);
    }
    else {
      getConsole().setPrompt(myConsoleIndent + prompt);
    }
  }

  private void printWindowInfo(@NotNull final String text, @NotNull final NotificationType notificationType) {
    // The message goes to the status bar of the project frame and also to a balloon.
    final IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(getConsole().getProject());
    ideFrame.getStatusBar().setInfo(text);
    NOTIFICATION_GROUP.createNotification(text, notificationType).notify(myProject);
  }

  private RubyLanguageConsole getConsole() {
    return myConsoleView;
  }

  @NotNull
  private static String getInspectionText(String text) {
    // The parentheses make inspect apply to the whole expression: "a + b" becomes "(a +
    // b).inspect" rather than a + b.inspect.
    return "(" + text + ").inspect";
  }

  private static void addNewline(@NotNull LanguageConsoleView console) {
    // Runs as a write action that is transparent to undo.
    DocumentUtil.writeInRunUndoTransparentAction(() -> {
      Document doc = console.getEditorDocument();
      Caret caret = console.getConsoleEditor().getCaretModel().getCurrentCaret();

      doc.insertString(caret.getOffset(), "\n");

      // The caret is moved past the inserted break, and then the fresh line is indented at the new
      // caret offset.
      console.getConsoleEditor().getCaretModel().moveToOffset(caret.getOffset() + 1);

      CodeStyleManager.getInstance(console.getProject()).adjustLineIndent(doc, caret.getOffset());
    });
  }
}
