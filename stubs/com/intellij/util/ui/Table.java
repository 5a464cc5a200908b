// Stand-in for the host platform's com.intellij.util.ui.Table.
package com.intellij.util.ui;

import com.intellij.ui.table.JBTable;

import javax.swing.table.TableModel;

public class Table extends JBTable {
  public Table() {
  }

  public Table(TableModel model) {
    super(model);
  }
}
