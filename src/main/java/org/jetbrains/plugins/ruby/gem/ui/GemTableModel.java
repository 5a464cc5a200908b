/*
 * Backs a two-column, read-only gem table in which each row is a list of `GemInfo` entries for one
 * gem, taken from a `GemTableContentProvider`. Column 0 shows the name of the row's first entry,
 * and column 1 shows the whole list. `reset()` replaces every row with the provider's packed gems
 * and fires a structure change. `setContentProvider()` calls `reset()` only when the new provider
 * differs from the old one.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.ui.provider.EmptyGemProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.GemTableContentProvider;

public class GemTableModel extends AbstractTableModel {

  /**
   * One inner list per row. `getGem`, `getIndex` and `getFirstGems` treat its first element as the
   * row's representative, so every inner list must be non-empty.
   */
  @NotNull
  private final List<List<GemInfo>> myGems = new ArrayList<>();
  /**
   * Starts as the empty provider so the field is never null and `reset()` can run before any
   * provider is set.
   */
  @NotNull
  private GemTableContentProvider myContentProvider = EmptyGemProvider.EMPTY_GEM_PROVIDER;

  public void setContentProvider(@NotNull GemTableContentProvider contentProvider) {
    final Object oldProvider = myContentProvider;
    myContentProvider = contentProvider;

    // The `equals` check means that passing an equal provider again keeps the current rows and
    // fires no event.
    if (!myContentProvider.equals(oldProvider)) {
      reset();
    }
  }

  @Override
  public int getRowCount() {
    return myGems.size();
  }


  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return columnIndex == 0 ? RBundle.message("gems.ui.common.table.column.name")
                            : RBundle.message("gems.ui.common.table.column.versions");
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return columnIndex == 0 ? String.class : Collection.class;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Nullable
  public GemInfo getGem(int rowIndex) {
    // An index past the last row gives null instead of throwing, but a negative index still
    // reaches `List.get`.
    return rowIndex < myGems.size() ? myGems.get(rowIndex).iterator().next() : null;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      return getGem(rowIndex).getName();
    }

    return getGemVersions(rowIndex);
  }

  public List<GemInfo> getGemVersions(int rowIndex) {
    return myGems.get(rowIndex);
  }

  public GemInfo[] getFirstGems() {
    // Takes the first element of each row, in row order, so the array has exactly one entry per
    // row.
    return ContainerUtil.map2Array(myGems, new GemInfo[myGems.size()], new Function.FirstInCollection<>());
  }

  /**
   * Only each row's first element is compared, so a gem that appears later in some row's version
   * list gives -1.
   */
  public int getIndex(GemInfo gem) {
    for (List<GemInfo> gemInfos : myGems) {
      if (gem.equals(gemInfos.get(0))) {
        return myGems.indexOf(gemInfos);
      }
    }

    return -1;
  }

  public void reset() {
    myGems.clear();
    myGems.addAll(myContentProvider.getPackedGems());
    // A structure change, not a data change, so listeners treat every row and column as replaced.
    fireTableStructureChanged();
  }

  /**
   * Flattens the rows in row order, keeping each row's versions in their stored order.
   */
  public List<GemInfo> getAllGems() {
    List<GemInfo> result = new ArrayList<>();

    for (List<GemInfo> gems : myGems) {
      result.addAll(gems);
    }

    return result;
  }
}
