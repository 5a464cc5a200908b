// Stand-in for the host platform's com.intellij.openapi.ui.popup.JBPopupFactory.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.PositionTracker;

import javax.swing.JComponent;
import javax.swing.JList;
import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/** Creates popups and balloons; they print and take their default choice, as the stand-in host has no one to click. */
public class JBPopupFactory {
  private static final JBPopupFactory ourInstance = new JBPopupFactory();

  /**
   * The stub holds one instance of its own, while the platform's factory is an application
   * service.
   */
  public static JBPopupFactory getInstance() {
    return ourInstance;
  }

  /** A list popup whose default choice is the step's default option, or else its first selectable value. */
  public ListPopup createListPopup(ListPopupStep step) {
    return new ListStepPopup(step);
  }

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> items) {
    return new PopupChooserBuilder<>(items);
  }

  public <T> PopupChooserBuilder<T> createListPopupBuilder(JList<T> list) {
    return new PopupChooserBuilder<>(list);
  }

  /** The stand-in editor tells no caret position: popups go to the screen's corner. */
  public RelativePoint guessBestPopupLocation(Editor editor) {
    return new RelativePoint(new Point(0, 0));
  }

  public BalloonBuilder createDialogBalloonBuilder(JComponent content, String title) {
    return new StandInBalloonBuilder(content, title);
  }

  private static final class ListStepPopup extends PopupChooserBuilder.StandInPopup implements ListPopup {
    private final ListPopupStep myStep;

    ListStepPopup(ListPopupStep step) {
      myStep = step;
    }

    @Override
    public ListPopupStep getListStep() {
      return myStep;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void choose() {
      ListPopupStep step = myStep;
      while (step != null) {
        List<Object> values = new ArrayList<>(step.getValues());
        List<String> texts = new ArrayList<>();
        for (Object value : values) texts.add(step.getTextFor(value));
        Object chosen = null;
        int index = step.getDefaultOptionIndex();
        if (index >= 0 && index < values.size() && step.isSelectable(values.get(index))) chosen = values.get(index);
        for (int i = 0; chosen == null && i < values.size(); i++) {
          if (step.isSelectable(values.get(i))) chosen = values.get(i);
        }
        System.out.println("[popup] " + step.getTitle() + " " + texts + " -> " + (chosen == null ? "cancelled" : step.getTextFor(chosen)));
        if (chosen == null) {
          step.canceled();
          return;
        }
        PopupStep next = step.onChosen(chosen, true);
        if (next == PopupStep.FINAL_CHOICE) {
          Runnable runnable = step.getFinalRunnable();
          if (runnable != null) runnable.run();
          return;
        }
        step = next instanceof ListPopupStep list ? list : null;
      }
    }
  }

  private static final class StandInBalloonBuilder implements BalloonBuilder {
    private final JComponent myContent;
    private String myTitle;

    StandInBalloonBuilder(JComponent content, String title) {
      myContent = content;
      myTitle = title;
    }

    /**
     * The stub drops the size, click-outside, fade-out and color settings, unlike the platform's
     * builder, which applies them to the balloon; only the title is kept.
     */
    @Override public BalloonBuilder setSmallVariant(boolean smallVariant) { return this; }
    @Override public BalloonBuilder setHideOnClickOutside(boolean hide) { return this; }
    @Override public BalloonBuilder setFadeoutTime(long fadeoutTime) { return this; }
    @Override public BalloonBuilder setFillColor(Color color) { return this; }
    @Override public BalloonBuilder setTitle(String title) { myTitle = title; return this; }

    @Override
    public Balloon createBalloon() {
      return new Balloon() {
        private boolean myDisposed;

        @Override
        public void show(RelativePoint target, Position preferredPosition) {
          System.out.println("[balloon] " + (myTitle == null ? "" : myTitle + ": ") + describe(myContent));
        }

        @Override
        public void show(PositionTracker<Balloon> tracker, Position preferredPosition) {
          show((RelativePoint)null, preferredPosition);
        }

        @Override public void hide() { dispose(); }
        @Override public boolean isDisposed() { return myDisposed; }
        @Override public void dispose() { myDisposed = true; }
      };
    }

    private static String describe(JComponent content) {
      return content instanceof javax.swing.JLabel label ? label.getText() : content.getClass().getSimpleName();
    }
  }
}
