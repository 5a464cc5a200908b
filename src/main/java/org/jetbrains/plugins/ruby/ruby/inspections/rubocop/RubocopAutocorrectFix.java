/*
 * Quick fix and intention that runs RuboCop autocorrect on a whole file and replaces the document
 * text with the corrected source. invokeOnce runs applyQuickFix on a non-cancellable background
 * task, or inline in unit tests. Once the process starts, the document text is written to its
 * stdin, and the corrected source is cut out of stdout after a delimiter line. While the process
 * runs, the document is marked with LOCK_KEY, and typing and backspace handlers, patched lazily on
 * the first lock, refuse edits to marked documents.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.impl.editorActions.TypedActionHandlerBase;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.ActionPlan;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.editor.actionSystem.TypedAction;
import com.intellij.openapi.editor.actionSystem.TypedActionHandler;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;

public class RubocopAutocorrectFix implements IntentionAction, LocalQuickFix {
  private static final String RUBOCOP_SOURCE_HEADING_DELIMITER = "====================\n";
  /**
   * Used when RuboCop prints other output before the source; the leading newline keeps a delimiter
   * inside a line from matching.
   */
  private static final String RUBOCOP_SOURCE_DELIMITER = '\n' + RUBOCOP_SOURCE_HEADING_DELIMITER;
  private static final Logger LOG = Logger.getInstance(RubocopAutocorrectFix.class);
  /**
   * Any non-null value under this key marks the document as locked; LOCK is only a shared
   * sentinel.
   */
  private static final Key<Object> LOCK_KEY = Key.create("rubocop.working");
  private static final Object LOCK = new Object();

  /**
   * Computed once per application, only for its side effect of installing the patched handlers;
   * the null result is just a marker that the work has been done.
   */
  private static final AtomicNullableLazyValue<Boolean> TYPE_HANDLER_PATCHER = new AtomicNullableLazyValue<Boolean>() {
    @Nullable
    @Override
    protected Boolean compute() {
      final EditorActionManager actionManager = EditorActionManager.getInstance();
      final TypedAction typedAction = TypedAction.getInstance();
      // Wraps the existing raw handler, so typing in unlocked documents behaves as before.
      typedAction.setupRawHandler(new MyRawHandler(typedAction.getRawHandler()));
      actionManager.setActionHandler(IdeActions.ACTION_EDITOR_BACKSPACE, new MyBackSpaceHandler(actionManager.getActionHandler(IdeActions.ACTION_EDITOR_BACKSPACE)));
      return null;
    }
  };

  @NotNull private final RubyGemExecutionContext myGemExecutionContext;
  @Nullable private final String myCopFilter;
  /**
   * Makes each fix instance single-use, even when it is reached through both the intention and the
   * quick-fix paths.
   */
  private final AtomicBoolean myIsDone = new AtomicBoolean(false);

  public RubocopAutocorrectFix(@NotNull RubyGemExecutionContext pGemExecutionContext, @Nullable String pCopFilter) {
    myGemExecutionContext = new RubyGemExecutionContext(pGemExecutionContext);
    myCopFilter = pCopFilter;
  }

  @Nls
  @NotNull
  public String getText() {
    return StringUtil.isEmpty(myCopFilter) ? RBundle.message("intention.rubocop.autocorrect")
                                           : RBundle.message("intention.rubocop.autocorrect.filtered", myCopFilter);
  }

  public String toString() {
    return getText();
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    return getText();
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return true;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    invokeOnce(file);
  }

  private void invokeOnce(@NotNull final PsiFile psiFile) throws IncorrectOperationException {
    // getAndSet lets only the first call proceed, even under concurrent calls; every later call
    // returns silently.
    if (myIsDone.getAndSet(true)) {
      return;
    }
    // Tests run the fix synchronously, so they can check the document as soon as invoke returns.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      applyQuickFix(psiFile);
    } else {
      final Task.Backgroundable correctionTask = new Task.Backgroundable(psiFile.getProject(),
                                 RBundle.message("intention.rubocop.autocorrecting.progress", psiFile.getVirtualFile().getPath()), false) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          applyQuickFix(psiFile);
        }
      };

      // The task runs the external process off the UI thread; the false argument above means the
      // user cannot cancel it.
      ProgressManager.getInstance().run(correctionTask);
    }
  }

  /**
   * Does nothing if the file is invalid or has no document; every path that could have set the
   * lock clears it in the finally block.
   */
  private void applyQuickFix(@NotNull final PsiFile psiFile) {
    if (!psiFile.isValid()) {
      return;
    }
    final Project projectFinal = psiFile.getProject();
    // Reading the document from PSI needs a read action, because this usually runs on a background
    // thread.
    final Document documentFinal = (Document)ReadAction.compute(() -> PsiDocumentManager.getInstance(projectFinal).getDocument(psiFile));
    if (documentFinal == null) {
      return;
    }
    try {
      // Runs the process on the calling thread, so the complete output is available when
      // executeScript returns.
      final ExecutionModes.SameThreadMode sameThreadMode = new ExecutionModes.SameThreadMode(false);
      sameThreadMode.addProcessListener(new ProcessAdapter() {
        @Override
        public void startNotified(@NotNull ProcessEvent event) {
          try {
            try (final OutputStream stdin = event.getProcessHandler().getProcessInput()) {
              if (stdin != null) {
                // The document is locked just before its text is sent, so the user cannot edit it
                // while RuboCop works and then lose those edits when the result replaces it.
                lockDocument(documentFinal);
                // The file's own charset is used so RuboCop gets the same bytes as on disk;
                // closing the stream in try-with-resources signals end of input to the process.
                stdin.write(documentFinal.getText().getBytes(psiFile.getVirtualFile().getCharset()));
              }
            }
          } catch (IOException ex) {
            LOG.error(ex);
          }
        }
      });

      // The path is still passed with --stdin so RuboCop can apply that file's configuration and
      // report names.
      final List<String> args = ContainerUtil.newArrayList("-a", "--stdin", psiFile.getVirtualFile().getCanonicalPath());

      if (StringUtil.isNotEmpty(myCopFilter)) {
        // Inserted at index 1: with filter Foo, the arguments become -a --only Foo --stdin path.
        args.addAll(1, Arrays.asList("--only", myCopFilter));
      }
      final ProcessOutput processOutput =
        myGemExecutionContext.withExecutionMode(sameThreadMode)
          .withArguments(args)
          .executeScript();
      if (processOutput != null) {
        final String stdout = processOutput.getStdout();
        // For example, stdout "warnings\n" followed by the delimiter and "code" has its delimiter
        // match at 8, so startOffset is 8 + 22 = 30 and text is "code"; stdout that starts with
        // the heading gives startOffset 21.
        int startOffset = -1;
        if (stdout.startsWith(RUBOCOP_SOURCE_HEADING_DELIMITER)) {
          startOffset = RUBOCOP_SOURCE_HEADING_DELIMITER.length();
        } else {
          final int index = stdout.indexOf(RUBOCOP_SOURCE_DELIMITER);
          if (index > -1) {
            startOffset = index + RUBOCOP_SOURCE_DELIMITER.length();
          }
        }
        final String text = startOffset < 0 ? null : stdout.substring(startOffset);
        if (text != null) {
          // The whole text is replaced in one command, which is tied to psiFile and grouped as
          // "RUBOCOP" for undo; committing keeps the PSI in step with the new text.
          WriteCommandAction.runWriteCommandAction(projectFinal, RBundle.message("intention.rubocop.autocorrecting"), "RUBOCOP", () -> {
            documentFinal.setText(text);
            PsiDocumentManager.getInstance(projectFinal).commitDocument(documentFinal);
          }, psiFile);
        }
        else {
          // Without a delimiter the output cannot be split, so the document is left unchanged and
          // the user sees an error.
          LOG.warn("Unable to parse rubocop output, no warning delimiter: " + stdout);
          RubocopLinterModel.showRubocopError(RBundle.message("intention.rubocop.error.output"));
        }
      }
      else {
        RubocopLinterModel.showRubocopError(RBundle.message("intention.rubocop.error.no.output"));
      }
    }
    catch (ExecutionException e) {
      RubocopLinterModel.showRubocopError(RBundle.message("inspection.rubocop.error.starting", e.getMessage()));
      LOG.warn(e);
    }
    finally {
      // Runs whether the process fails or succeeds; if the lock was never set, clearing the key
      // has no effect.
      unlockDocument(documentFinal);
    }
  }

  /**
   * False because the fix starts an external process and opens its own write command only for the
   * final text replacement.
   */
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * The fix covers the whole file containing the problem, not just the flagged element; a null
   * start element ends it with no effect.
   */
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement startElement = descriptor.getStartElement();
    if (startElement == null) {
      return;
    }
    invokeOnce(startElement.getContainingFile());
  }

  private static void lockDocument(@NotNull Document pDocument) {
    // The editor handlers are patched only the first time any document is locked.
    TYPE_HANDLER_PATCHER.getValue();
    LOCK_KEY.set(pDocument, LOCK);
  }

  static private void runIfNotLocked(@NotNull Editor pEditor, @NotNull Runnable pRunnable) {
    // The check is made on the document, so every editor showing a locked document is blocked and
    // shows an error hint instead.
    if (LOCK_KEY.get(pEditor.getDocument()) != null) {
      HintManager.getInstance().showErrorHint(pEditor, RBundle.message("intention.rubocop.error.readonly"));
    } else {
      pRunnable.run();
    }
  }

  private static void unlockDocument(@NotNull Document pDocument) {
    LOCK_KEY.set(pDocument, null);
  }

  static private class MyBackSpaceHandler extends EditorActionHandler {
    private final EditorActionHandler myOriginalHandler;

    MyBackSpaceHandler(final EditorActionHandler originalHandler) {
      myOriginalHandler = originalHandler;
    }

    @Override
    protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
      runIfNotLocked(editor, () -> {
        // If no original backspace handler was found, backspace does nothing even when the
        // document is unlocked.
        if (myOriginalHandler != null) {
          myOriginalHandler.execute(editor, caret, dataContext);
        }
      });
    }
  }

  static private class MyRawHandler extends TypedActionHandlerBase {
    MyRawHandler(@Nullable TypedActionHandler originalHandler) {
      super(originalHandler);
    }

    @Override
    public void beforeExecute(@NotNull Editor editor,
                              char c,
                              @NotNull DataContext context,
                              @NotNull ActionPlan plan) {
      // beforeExecute and execute are both gated, so neither the pre-typing steps nor the
      // insertion itself touch a locked document.
      runIfNotLocked(editor, () -> super.beforeExecute(editor, c, context, plan));
    }

    public void execute(@NotNull Editor editor, char charTyped, @NotNull DataContext dataContext) {
      runIfNotLocked(editor, () -> {
        if (myOriginalHandler != null) {
          myOriginalHandler.execute(editor, charTyped, dataContext);
        }
      });
    }
  }
}
