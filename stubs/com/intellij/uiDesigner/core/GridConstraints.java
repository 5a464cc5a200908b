// Stand-in for the host platform's com.intellij.uiDesigner.core.GridConstraints.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/** Where a component sits in a {@link GridLayoutManager} grid and how it is sized there. */
public class GridConstraints implements Cloneable {
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = FILL_HORIZONTAL | FILL_VERTICAL;

  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
  public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  private int myRow;
  private int myColumn;
  private int myRowSpan = 1;
  private int myColSpan = 1;
  private int myAnchor = ANCHOR_CENTER;
  private int myFill = FILL_NONE;
  private int myHSizePolicy = SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK;
  private int myVSizePolicy = SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK;
  public final Dimension myMinimumSize;
  public final Dimension myPreferredSize;
  public final Dimension myMaximumSize;
  private int myIndent;
  private boolean myUseParentLayout;

  public GridConstraints() {
    this(0, 0, 1, 1, ANCHOR_CENTER, FILL_NONE, SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK,
         SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK, null, null, null);
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, 0, false);
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
    this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, indent, false);
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent, boolean useParentLayout) {
    myRow = row;
    myColumn = column;
    myRowSpan = Math.max(1, rowSpan);
    myColSpan = Math.max(1, colSpan);
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = hSizePolicy;
    myVSizePolicy = vSizePolicy;
    myMinimumSize = minimumSize == null ? new Dimension(-1, -1) : new Dimension(minimumSize);
    myPreferredSize = preferredSize == null ? new Dimension(-1, -1) : new Dimension(preferredSize);
    myMaximumSize = maximumSize == null ? new Dimension(-1, -1) : new Dimension(maximumSize);
    myIndent = indent;
    myUseParentLayout = useParentLayout;
  }

  public int getRow() { return myRow; }
  public void setRow(int row) { myRow = row; }
  public int getColumn() { return myColumn; }
  public void setColumn(int column) { myColumn = column; }
  public int getRowSpan() { return myRowSpan; }
  /**
   * In this stub a span below 1 is raised to 1, whereas the host's setRowSpan and setColSpan throw
   * IllegalArgumentException for such a span.
   */
  public void setRowSpan(int rowSpan) { myRowSpan = Math.max(1, rowSpan); }
  public int getColSpan() { return myColSpan; }
  public void setColSpan(int colSpan) { myColSpan = Math.max(1, colSpan); }
  public int getAnchor() { return myAnchor; }
  public void setAnchor(int anchor) { myAnchor = anchor; }
  public int getFill() { return myFill; }
  public void setFill(int fill) { myFill = fill; }
  public void setHSizePolicy(int policy) { myHSizePolicy = policy; }
  public void setVSizePolicy(int policy) { myVSizePolicy = policy; }
  public int getIndent() { return myIndent; }
  public void setIndent(int indent) { myIndent = indent; }
  public void setUseParentLayout(boolean useParentLayout) { myUseParentLayout = useParentLayout; }

  /** The first cell and the cell count on one axis: 0 for columns, 1 for rows. */
  int getCell(boolean rows) { return rows ? myRow : myColumn; }
  int getSpan(boolean rows) { return rows ? myRowSpan : myColSpan; }
  int getSizePolicy(boolean rows) { return rows ? myVSizePolicy : myHSizePolicy; }

  @Override
  public Object clone() {
    return new GridConstraints(myRow, myColumn, myRowSpan, myColSpan, myAnchor, myFill, myHSizePolicy, myVSizePolicy,
                               myMinimumSize, myPreferredSize, myMaximumSize, myIndent, myUseParentLayout);
  }
}
