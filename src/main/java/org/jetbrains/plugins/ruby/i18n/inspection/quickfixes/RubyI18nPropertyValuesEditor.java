/*
 * Keeps the rows in myValues, which MyTableModel reads and edits directly. A combo box editor on
 * the file column lists only files that no other row holds. addRow and the toolbar built by
 * createComponent add rows with unused files, removal drops the selected rows, and
 * getPropertyValues commits any open edit before copying the rows. The files offered come from the
 * constructor's collection, sorted.
 */
package org.jetbrains.plugins.ruby.i18n.inspection.quickfixes;

import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * A table of the translations to create for a new key: one row a locale file, with the file (as
 * the dialog presents it) and the translation text. A file can be chosen in one row only.
 */
public class RubyI18nPropertyValuesEditor {
  /**
   * Column indexes shared by the model and the cell editor setup.
   */
  private static final int LOCALE_COLUMN = 0;
  private static final int TRANSLATION_COLUMN = 1;

  @NotNull private final List<String> myLocales;
  @Nullable private final String myInitialTranslation;
  @NotNull private final List<MyPropertyValue> myValues = new ArrayList<>();
  @NotNull private final MyTableModel myModel = new MyTableModel();
  @NotNull private final JBTable myTable = new JBTable(myModel);

  public RubyI18nPropertyValuesEditor(@NotNull Collection<String> locales, @Nullable String initialTranslation) {
    myLocales = new ArrayList<>(locales);
    // Sorting fixes the combo box order and which file addRow(null) picks: for fr and en, en comes
    // first.
    myLocales.sort(String::compareTo);
    myInitialTranslation = initialTranslation;

    myTable.getColumnModel().getColumn(LOCALE_COLUMN).setCellEditor(new DefaultCellEditor(new JComboBox<String>()) {
      @Override
      public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Offers the files that no other row has chosen.
        @SuppressWarnings("unchecked") final JComboBox<String> comboBox = (JComboBox<String>)getComponent();
        comboBox.removeAllItems();
        for (String locale : myLocales) {
          // The row's own file is counted as used by isUsed, so the equals test is what keeps it
          // in the list.
          if (locale.equals(value) || !isUsed(locale)) comboBox.addItem(locale);
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }
    });
  }

  /**
   * Adds a row for the given locale file, or for the first one that no row has when it is null or
   * taken already. The first row gets the initial translation.
   */
  public void addRow(@Nullable String locale) {
    // With files en and fr and a row on en, addRow(en) and addRow(de) both get fr; once every file
    // has a row, nothing is added.
    String rowLocale = locale != null && myLocales.contains(locale) && !isUsed(locale) ? locale : getFirstUnusedLocale();
    if (rowLocale == null) return;
    // Only a row added to an empty table gets the initial text, including after all rows were
    // removed.
    String translation = myValues.isEmpty() && myInitialTranslation != null ? myInitialTranslation : "";
    myValues.add(new MyPropertyValue(rowLocale, translation));
    myModel.fireTableRowsInserted(myValues.size() - 1, myValues.size() - 1);
  }

  @NotNull
  public JComponent createComponent() {
    return ToolbarDecorator.createDecorator(myTable)
      .setAddAction(button -> addRow(null))
      .setAddActionUpdater(e -> getFirstUnusedLocale() != null)
      .setRemoveAction(button -> removeSelectedRows())
      .disableUpDownActions()
      .createPanel();
  }

  @NotNull
  public JComponent getTable() {
    return myTable;
  }

  /**
   * The rows, with edits in progress applied.
   */
  @NotNull
  public List<MyPropertyValue> getPropertyValues() {
    if (myTable.isEditing()) {
      // Stopping the editor passes the typed text to setValueAt, so it is in the result; the list
      // is copied, but the row objects are shared.
      myTable.getCellEditor().stopCellEditing();
    }
    return new ArrayList<>(myValues);
  }

  private void removeSelectedRows() {
    if (myTable.isEditing()) {
      // The open edit is dropped rather than committed, so it cannot be written into a row index
      // shifted by the removal.
      myTable.getCellEditor().cancelCellEditing();
    }
    int[] rows = myTable.getSelectedRows();
    // Rows are removed highest index first, so each removal leaves the rows still to go in place:
    // for selection 1 and 3, row 3 goes before row 1.
    for (int i = rows.length - 1; i >= 0; i--) {
      if (rows[i] < myValues.size()) myValues.remove(rows[i]);
    }
    myModel.fireTableDataChanged();
  }

  private boolean isUsed(@NotNull String locale) {
    for (MyPropertyValue value : myValues) {
      if (locale.equals(value.getLocale())) return true;
    }
    return false;
  }

  @Nullable
  private String getFirstUnusedLocale() {
    for (String locale : myLocales) {
      if (!isUsed(locale)) return locale;
    }
    return null;
  }

  /**
   * One row: the locale file and the translation for it.
   */
  public static final class MyPropertyValue {
    @NotNull private String myLocale;
    @NotNull private String myTranslation;

    MyPropertyValue(@NotNull String locale, @NotNull String translation) {
      myLocale = locale;
      myTranslation = translation;
    }

    @NotNull
    public String getLocale() {
      return myLocale;
    }

    @NotNull
    public String getTranslation() {
      return myTranslation;
    }
  }

  private final class MyTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myValues.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int column) {
      return column == LOCALE_COLUMN
             ? RBundle.message("dialog.rails.i18n.create.property.locale.column")
             : RBundle.message("dialog.rails.i18n.create.property.translation.column");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      MyPropertyValue value = myValues.get(rowIndex);
      return columnIndex == LOCALE_COLUMN ? value.getLocale() : value.getTranslation();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Writes to a row that no longer exists, or of null, are ignored.
      if (rowIndex >= myValues.size() || aValue == null) return;
      MyPropertyValue value = myValues.get(rowIndex);
      if (columnIndex == LOCALE_COLUMN) {
        // No uniqueness check here; rows stay distinct because the combo box editor offers only
        // free files.
        value.myLocale = aValue.toString();
      }
      else {
        value.myTranslation = aValue.toString();
      }
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }
}
