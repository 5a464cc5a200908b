// Stand-in for the host platform's com.intellij.ui.table.JBTable.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/** A table that can show a hint while it is empty. */
public class JBTable extends JTable {
  private String myEmptyText = "Nothing to show";

  public JBTable() {
    this(new DefaultTableModel());
  }

  public JBTable(TableModel model) {
    super(model);
  }

  /**
   * A plain string that is never painted, unlike the platform, whose empty text is a StatusText
   * shown in the empty table.
   */
  public String getEmptyText() {
    return myEmptyText;
  }

  public void setEmptyText(String emptyText) {
    myEmptyText = emptyText;
  }

  public boolean isEmpty() {
    return getRowCount() == 0;
  }
}
