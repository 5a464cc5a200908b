// Stand-in for the host platform's com.intellij.uiDesigner.core.GridLayoutManager.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grid layout: each component takes the cells its {@link GridConstraints} give; a column's width (a row's height)
 * is the largest of its components' sizes, and spare space goes to the cells whose components want (or can) grow.
 */
public class GridLayoutManager implements LayoutManager2 {
  private static final int DEFAULT_HGAP = 10;
  private static final int DEFAULT_VGAP = 5;
  private static final int INDENT_STEP = 10;

  private final int myRowCount;
  private final int myColumnCount;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;
  private final boolean mySameSizeHorizontally;
  private final boolean mySameSizeVertically;
  private final Map<Component, GridConstraints> myConstraints = new LinkedHashMap<>();

  public GridLayoutManager(int rowCount, int columnCount) {
    this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1, false, false);
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this(rowCount, columnCount, margin, hGap, vGap, false, false);
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                           boolean sameSizeHorizontally, boolean sameSizeVertically) {
    if (rowCount < 1 || columnCount < 1) throw new IllegalArgumentException("a grid needs at least one row and one column");
    myRowCount = rowCount;
    myColumnCount = columnCount;
    myMargin = margin == null ? new Insets(0, 0, 0, 0) : (Insets)margin.clone();
    myHGap = hGap < 0 ? DEFAULT_HGAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_VGAP : vGap;
    mySameSizeHorizontally = sameSizeHorizontally;
    mySameSizeVertically = sameSizeVertically;
  }

  public int getRowCount() { return myRowCount; }
  public int getColumnCount() { return myColumnCount; }

  public GridConstraints getConstraints(int index) {
    return (GridConstraints)myConstraints.values().toArray()[index];
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints c)) {
      throw new IllegalArgumentException("GridConstraints expected, got " + constraints);
    }
    if (c.getRow() < 0 || c.getColumn() < 0 || c.getRow() + c.getRowSpan() > myRowCount || c.getColumn() + c.getColSpan() > myColumnCount) {
      throw new IllegalArgumentException("cell (" + c.getRow() + ", " + c.getColumn() + ") is outside the " + myRowCount + "x" + myColumnCount + " grid");
    }
    myConstraints.put(comp, (GridConstraints)c.clone());
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    throw new IllegalArgumentException("GridConstraints expected for " + comp);
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myConstraints.remove(comp);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return total(parent, false);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return total(parent, true);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public float getLayoutAlignmentX(Container target) { return 0.5f; }

  @Override
  public float getLayoutAlignmentY(Container target) { return 0.5f; }

  /**
   * Empty because this stub caches nothing, so every size query and every layout rebuilds both
   * axes from the components; the host's GridLayoutManager instead drops its cached layout state
   * here.
   */
  @Override
  public void invalidateLayout(Container target) {
  }

  private Dimension total(Container parent, boolean preferred) {
    Axis columns = axis(parent, false);
    Axis rows = axis(parent, true);
    Insets insets = parent.getInsets();
    int width = sum(preferred ? columns.pref : columns.min) + columns.gaps() + myMargin.left + myMargin.right + insets.left + insets.right;
    int height = sum(preferred ? rows.pref : rows.min) + rows.gaps() + myMargin.top + myMargin.bottom + insets.top + insets.bottom;
    return new Dimension(width, height);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int left = insets.left + myMargin.left;
    int top = insets.top + myMargin.top;
    int width = parent.getWidth() - left - insets.right - myMargin.right;
    int height = parent.getHeight() - top - insets.bottom - myMargin.bottom;
    Axis columns = axis(parent, false);
    Axis rows = axis(parent, true);
    int[] xs = columns.place(left, width);
    int[] ys = rows.place(top, height);
    for (Component component : parent.getComponents()) {
      GridConstraints c = myConstraints.get(component);
      if (c == null || !component.isVisible()) continue;
      int cellX = xs[c.getColumn()] + INDENT_STEP * c.getIndent();
      int cellY = ys[c.getRow()];
      int cellW = columns.extent(xs, c.getColumn(), c.getColSpan()) - INDENT_STEP * c.getIndent();
      int cellH = rows.extent(ys, c.getRow(), c.getRowSpan());
      Dimension pref = preferredSize(component, c);
      Dimension max = c.myMaximumSize;
      int w = (c.getFill() & GridConstraints.FILL_HORIZONTAL) != 0 ? cellW : Math.min(cellW, pref.width);
      int h = (c.getFill() & GridConstraints.FILL_VERTICAL) != 0 ? cellH : Math.min(cellH, pref.height);
      if (max.width >= 0) w = Math.min(w, max.width);
      if (max.height >= 0) h = Math.min(h, max.height);
      int x = cellX;
      if ((c.getAnchor() & GridConstraints.ANCHOR_EAST) != 0) x = cellX + cellW - w;
      else if ((c.getAnchor() & GridConstraints.ANCHOR_WEST) == 0) x = cellX + (cellW - w) / 2;
      int y = cellY;
      if ((c.getAnchor() & GridConstraints.ANCHOR_SOUTH) != 0) y = cellY + cellH - h;
      else if ((c.getAnchor() & GridConstraints.ANCHOR_NORTH) == 0) y = cellY + (cellH - h) / 2;
      component.setBounds(x, y, Math.max(0, w), Math.max(0, h));
    }
  }

  private static Dimension minimumSize(Component component, GridConstraints c) {
    Dimension size = component.getMinimumSize();
    Dimension given = c.myMinimumSize;
    return new Dimension(given.width >= 0 ? given.width : size.width, given.height >= 0 ? given.height : size.height);
  }

  private static Dimension preferredSize(Component component, GridConstraints c) {
    Dimension size = component.getPreferredSize();
    Dimension given = c.myPreferredSize;
    return new Dimension(given.width >= 0 ? given.width : size.width, given.height >= 0 ? given.height : size.height);
  }

  private static int sum(int[] values) {
    return Arrays.stream(values).sum();
  }

  /** The sizes and the growth of the cells along one axis. */
  private final class Axis {
    final int[] min;
    final int[] pref;
    final int[] policy;
    final boolean[] used;
    final int gap;

    Axis(int count, int gap) {
      min = new int[count];
      pref = new int[count];
      policy = new int[count];
      used = new boolean[count];
      this.gap = gap;
    }

    int gaps() {
      int n = 0;
      for (boolean u : used) if (u) n++;
      return Math.max(0, n - 1) * gap;
    }

    /** Start coordinates of each cell, after the free space (or the want) is shared out. */
    int[] place(int start, int length) {
      int count = pref.length;
      int[] size = pref.clone();
      int free = length - gaps() - sum(size);
      if (free > 0) {
        int flags = GridConstraints.SIZEPOLICY_WANT_GROW;
        if (countWith(flags) == 0) flags = GridConstraints.SIZEPOLICY_CAN_GROW;
        share(size, free, flags, true);
      }
      else if (free < 0) {
        share(size, free, GridConstraints.SIZEPOLICY_CAN_SHRINK, false);
      }
      int[] at = new int[count + 1];
      int pos = start;
      for (int i = 0; i < count; i++) {
        at[i] = pos;
        pos += size[i];
        if (used[i] && hasUsedAfter(i)) pos += gap;
      }
      at[count] = pos;
      return at;
    }

    int extent(int[] at, int cell, int span) {
      int end = at[cell + span];
      int last = cell + span - 1;
      if (used[last] && hasUsedAfter(last)) end -= gap;
      return Math.max(0, end - at[cell]);
    }

    private boolean hasUsedAfter(int i) {
      for (int j = i + 1; j < used.length; j++) if (used[j]) return true;
      return false;
    }

    private int countWith(int flags) {
      int n = 0;
      for (int p : policy) if ((p & flags) != 0) n++;
      return n;
    }

    private void share(int[] size, int amount, int flags, boolean grow) {
      int n = countWith(flags);
      if (n == 0) return;
      int each = amount / n;
      int rest = amount - each * n;
      for (int i = 0; i < size.length; i++) {
        if ((policy[i] & flags) == 0) continue;
        int add = each + (rest != 0 ? Integer.signum(rest) : 0);
        if (rest != 0) rest -= Integer.signum(rest);
        size[i] = grow ? size[i] + add : Math.max(min[i], size[i] + add);
      }
    }
  }

  private Axis axis(Container parent, boolean rows) {
    Axis axis = new Axis(rows ? myRowCount : myColumnCount, rows ? myVGap : myHGap);
    Component[] components = parent.getComponents();
    // single-cell components first: they set the cells' sizes and growth
    for (Component component : components) {
      GridConstraints c = myConstraints.get(component);
      if (c == null || !component.isVisible()) continue;
      int cell = c.getCell(rows);
      int span = c.getSpan(rows);
      for (int i = cell; i < cell + span; i++) axis.used[i] = true;
      if (span != 1) continue;
      int indent = rows ? 0 : INDENT_STEP * c.getIndent();
      Dimension min = minimumSize(component, c);
      Dimension pref = preferredSize(component, c);
      int policy = c.getSizePolicy(rows);
      axis.min[cell] = Math.max(axis.min[cell], indent + ((policy & GridConstraints.SIZEPOLICY_CAN_SHRINK) != 0 ? (rows ? min.height : min.width) : (rows ? pref.height : pref.width)));
      axis.pref[cell] = Math.max(axis.pref[cell], indent + (rows ? pref.height : pref.width));
      axis.policy[cell] |= policy;
    }
    // spanning components widen their cells where these are too small, and lend their growth if none has any
    for (Component component : components) {
      GridConstraints c = myConstraints.get(component);
      if (c == null || !component.isVisible()) continue;
      int cell = c.getCell(rows);
      int span = c.getSpan(rows);
      if (span == 1) continue;
      Dimension pref = preferredSize(component, c);
      Dimension min = minimumSize(component, c);
      int wantPref = (rows ? pref.height : pref.width) - (span - 1) * axis.gap;
      int wantMin = (rows ? min.height : min.width) - (span - 1) * axis.gap;
      int havePref = 0, haveMin = 0, growth = 0;
      for (int i = cell; i < cell + span; i++) {
        havePref += axis.pref[i];
        haveMin += axis.min[i];
        growth |= axis.policy[i];
      }
      if (havePref < wantPref) axis.pref[cell + span - 1] += wantPref - havePref;
      if (haveMin < wantMin) axis.min[cell + span - 1] += wantMin - haveMin;
      if (growth == 0) {
        for (int i = cell; i < cell + span; i++) axis.policy[i] |= c.getSizePolicy(rows);
      }
    }
    for (int i = 0; i < axis.pref.length; i++) axis.min[i] = Math.min(axis.min[i], axis.pref[i]);
    if (rows ? mySameSizeVertically : mySameSizeHorizontally) {
      int maxPref = Arrays.stream(axis.pref).max().orElse(0);
      int maxMin = Arrays.stream(axis.min).max().orElse(0);
      Arrays.fill(axis.pref, maxPref);
      Arrays.fill(axis.min, maxMin);
    }
    return axis;
  }
}
