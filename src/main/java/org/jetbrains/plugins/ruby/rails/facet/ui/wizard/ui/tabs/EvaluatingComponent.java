package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes a value off the event thread (a remote gem list, a gem's description) while it shows a "loading" text,
 * then hands the value to a handler on the event thread.
 *
 * @param <T> the computed value
 */
public class EvaluatingComponent<T> extends JPanel implements Disposable {
  private final JComponent myContent;
  private final JLabel myLoadingLabel = new JLabel();
  private Runnable myBefore;
  private Function<Object, T> myComputation;
  private NullableFunction<T, ?> myAfter;
  private volatile boolean myRunning;
  private volatile boolean myDisposed;

  public EvaluatingComponent(@NotNull JComponent content) {
    super(new BorderLayout());
    myContent = content;
    add(myContent, BorderLayout.CENTER);
    add(myLoadingLabel, BorderLayout.SOUTH);
    myLoadingLabel.setVisible(false);
  }

  /**
   * @param before      run first, off the event thread, before the computation
   * @param computation computes the value, off the event thread
   * @param after       gets the value, on the event thread
   * @param loadingText shown while the value is computed
   */
  public void setHanlders(@NotNull Runnable before, @NotNull Function<Object, T> computation,
                          @NotNull NullableFunction<T, ?> after, @Nullable String loadingText) {
    myBefore = before;
    myComputation = computation;
    myAfter = after;
    setLoadingText(loadingText);
  }

  public void setLoadingText(@Nullable String text) {
    myLoadingLabel.setText(text);
  }

  public boolean isRunning() {
    return myRunning;
  }

  /**
   * Starts the computation; does nothing if it is running already or no handlers are set.
   */
  public void run() {
    if (myRunning || myComputation == null) return;
    // Set on the event thread before the task is queued, so a second run() returns at the guard
    // until the value has been handed over.
    myRunning = true;
    myLoadingLabel.setVisible(true);
    // Copied once per run, so a later setHanlders call does not swap the handlers of a computation
    // already under way.
    Runnable before = myBefore;
    Function<Object, T> computation = myComputation;
    NullableFunction<T, ?> after = myAfter;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      T value = null;
      try {
        if (before != null) before.run();
        value = computation.fun(null);
      }
      finally {
        // Runs even if before or the computation threw, so the running flag is reset and the label
        // hidden; the handler then gets null.
        T result = value;
        ApplicationManager.getApplication().invokeLater(() -> {
          myRunning = false;
          myLoadingLabel.setVisible(false);
          // After dispose the label is still hidden, but the handler is never called.
          if (!myDisposed && after != null) after.fun(result);
        });
      }
    });
  }

  @Override
  public void dispose() {
    // Only stops the handler; a computation already running still finishes.
    myDisposed = true;
  }
}
