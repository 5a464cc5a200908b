// Stand-in for the host platform's com.intellij.ui.ToolbarDecorator.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/** Puts a list, table or tree into a panel with a toolbar of add, remove, edit and extra buttons. */
public final class ToolbarDecorator {
  private final JComponent myComponent;
  private final List<AnActionButton> myButtons = new ArrayList<>();
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;
  private AnActionButtonRunnable myEditAction;
  private AnActionButtonUpdater myAddActionUpdater;
  private AnActionButtonUpdater myRemoveActionUpdater;
  private AnActionButtonUpdater myEditActionUpdater;
  /**
   * Stored only in this stub: no move up or move down buttons are ever made, while the platform
   * adds them unless they are turned off here.
   */
  private boolean myUpDownActions = true;
  private ActionToolbarPosition myPosition = ActionToolbarPosition.TOP;
  private Border myPanelBorder;
  private Dimension myPreferredSize;

  private ToolbarDecorator(JComponent component) {
    myComponent = component;
  }

  public static ToolbarDecorator createDecorator(JTree tree) { return new ToolbarDecorator(tree); }
  public static ToolbarDecorator createDecorator(JList<?> list) { return new ToolbarDecorator(list); }
  public static ToolbarDecorator createDecorator(JTable table) { return new ToolbarDecorator(table); }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) { myAddAction = action; return this; }
  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) { myRemoveAction = action; return this; }
  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) { myEditAction = action; return this; }
  public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) { myAddActionUpdater = updater; return this; }
  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) { myRemoveActionUpdater = updater; return this; }
  public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) { myEditActionUpdater = updater; return this; }
  public ToolbarDecorator disableUpDownActions() { myUpDownActions = false; return this; }
  public ToolbarDecorator setToolbarPosition(ActionToolbarPosition position) { myPosition = position; return this; }
  public ToolbarDecorator setPanelBorder(Border border) { myPanelBorder = border; return this; }
  public ToolbarDecorator setPreferredSize(Dimension size) { myPreferredSize = size; return this; }

  public ToolbarDecorator addExtraAction(AnActionButton action) {
    myButtons.add(action);
    return this;
  }

  private AnActionButton button(String text, AnActionButtonRunnable runnable, AnActionButtonUpdater updater) {
    return new AnActionButton(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        runnable.run(this);
      }

      @Override
      public void updateButton(AnActionEvent e) {
        if (updater != null) e.getPresentation().setEnabled(updater.isEnabled(e));
      }
    };
  }

  /** The panel: the toolbar on its side and the component, scrolling, in the middle. */
  public JPanel createPanel() {
    List<AnActionButton> buttons = new ArrayList<>();
    // Text-only buttons in this stub; the platform shows its add, remove and edit buttons with
    // icons.
    if (myAddAction != null) buttons.add(button("Add", myAddAction, myAddActionUpdater));
    if (myRemoveAction != null) buttons.add(button("Remove", myRemoveAction, myRemoveActionUpdater));
    if (myEditAction != null) buttons.add(button("Edit", myEditAction, myEditActionUpdater));
    buttons.addAll(myButtons);
    boolean vertical = myPosition == ActionToolbarPosition.LEFT || myPosition == ActionToolbarPosition.RIGHT;
    JPanel toolbar = new JPanel();
    toolbar.setLayout(new BoxLayout(toolbar, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    for (AnActionButton action : buttons) {
      action.setContextComponent(myComponent);
      toolbar.add(toolbarButton(action));
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(ScrollPaneFactory.createScrollPane(myComponent), BorderLayout.CENTER);
    panel.add(toolbar, switch (myPosition) {
      case TOP -> BorderLayout.NORTH;
      case BOTTOM -> BorderLayout.SOUTH;
      case LEFT -> BorderLayout.WEST;
      case RIGHT -> BorderLayout.EAST;
    });
    if (myPanelBorder != null) panel.setBorder(myPanelBorder);
    if (myPreferredSize != null) panel.setPreferredSize(myPreferredSize);
    return panel;
  }

  private JButton toolbarButton(AnAction action) {
    Presentation template = action.getTemplatePresentation();
    JButton button = new JButton(template.getText(), template.getIcon());
    button.setToolTipText(template.getDescription());
    // The updater runs only when the button is clicked, and a disabled result just skips the
    // action, so the button never greys out; the platform toolbar updates its buttons' enabled
    // state as the component's selection changes.
    button.addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "ToolbarDecoratorToolbar",
                                                             DataManager.getInstance().getDataContext(myComponent));
      action.beforeActionPerformedUpdate(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    });
    return button;
  }
}
