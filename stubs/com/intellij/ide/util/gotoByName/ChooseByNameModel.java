// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNameModel.
package com.intellij.ide.util.gotoByName;

import javax.swing.ListCellRenderer;

/** What a "go to by name" popup offers: the names, the elements of a name, and the popup's texts. */
public interface ChooseByNameModel {
  String getPromptText();

  String getNotInMessage();

  String getNotFoundMessage();

  String getCheckBoxName();

  boolean loadInitialCheckBoxState();

  void saveInitialCheckBoxState(boolean state);

  ListCellRenderer getListCellRenderer();

  String[] getNames(boolean checkBoxState);

  Object[] getElementsByName(String name, boolean checkBoxState, String pattern);

  String getElementName(Object element);

  String[] getSeparators();

  String getFullName(Object element);

  String getHelpId();

  boolean willOpenEditor();

  boolean useMiddleMatching();
}
