// Stand-in for the host platform's com.intellij.execution.ui.RunnerLayoutUi.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.ui.content.Content;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** The tabs of a run or debug view: contents made here and added in order. */
public class RunnerLayoutUi {
  private final List<Content> myContents = new ArrayList<>();

  /**
   * The content id is ignored in this stub, so the content cannot be found again by that id as in
   * the platform.
   */
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    PlainContent content = new PlainContent(component);
    content.setDisplayName(displayName);
    content.setIcon(icon);
    content.setPreferredFocusableComponent(toFocus);
    return content;
  }

  /**
   * The tab index, grid place and minimized flag are ignored in this stub, unlike the platform,
   * which uses them to lay out the grid.
   */
  public Content addContent(Content content, int defaultTabIndex, PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    myContents.add(content);
    return content;
  }

  public Content addContent(Content content) {
    myContents.add(content);
    return content;
  }

  public List<Content> getContents() {
    return new ArrayList<>(myContents);
  }

  private static final class PlainContent implements Content {
    private final JComponent myComponent;
    private String myDisplayName;
    private Icon myIcon;
    private JComponent myFocusable;
    private boolean myCloseable = true;

    PlainContent(JComponent component) {
      myComponent = component;
    }

    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @Override
    public String getDisplayName() {
      return myDisplayName;
    }

    @Override
    public void setDisplayName(String displayName) {
      myDisplayName = displayName;
    }

    @Override
    public Icon getIcon() {
      return myIcon;
    }

    @Override
    public void setIcon(Icon icon) {
      myIcon = icon;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
      return myFocusable;
    }

    @Override
    public void setPreferredFocusableComponent(JComponent component) {
      myFocusable = component;
    }

    @Override
    public void setCloseable(boolean closeable) {
      myCloseable = closeable;
    }

    @Override
    public boolean isCloseable() {
      return myCloseable;
    }

    @Override
    public void setActions(ActionGroup actions, String place, JComponent contextComponent) {
    }

    @Override
    public void dispose() {
    }
  }
}
