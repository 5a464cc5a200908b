/*
 * Dialog that lists every indexed Ruby class of a scope in qualified name order and narrows the
 * list as the filter text changes. The constructor collects the classes once into myClasses. Each
 * edit of the filter rebuilds myModel from that full list, so the model holds only the visible
 * subset while myClasses stays whole. The renderer, the sort and filter() all rely on the
 * qualified name being non-null, which the collection step guarantees. getSelectedClass reads the
 * list after the dialog has closed.
 */
package org.jetbrains.plugins.ruby.ruby.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Lets the user pick a Ruby class of the given scope; typing narrows the list to the classes whose
 * qualified name contains the text.
 */
public class TreeRClassChooserDialog extends DialogWrapper {
  /**
   * Holds every class found and does not change after the constructor; the filter always works
   * from this full list, not from the rows shown.
   */
  private final List<RClass> myClasses = new ArrayList<>();
  private final DefaultListModel<RClass> myModel = new DefaultListModel<>();
  private final JList<RClass> myList = new JList<>(myModel);
  private final JTextField myFilter = new JTextField();

  public TreeRClassChooserDialog(@NotNull Project project,
                                 @NotNull String title,
                                 @NotNull GlobalSearchScope scope,
                                 @Nullable RClass initialClass) {
    super(project);
    setTitle(title);
    RubyClassModuleNameIndex.processAll(project, scope, element -> {
      // Classes without a qualified name are dropped here, which lets the sort, the renderer and
      // filter() treat the name as non-null.
      if (element instanceof RClass && ((RClass)element).getQualifiedName() != null) {
        myClasses.add((RClass)element);
      }
      // Returning true keeps the index walk going over every element.
      return true;
    });
    // The list is sorted once here, and filtering keeps this order because it only skips entries.
    myClasses.sort(Comparator.comparing(RClass::getQualifiedName));
    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
        // The row shows the qualified name instead of the class's own string form.
        return super.getListCellRendererComponent(list, ((RClass)value).getQualifiedName(), index, selected, focused);
      }
    });
    // All three document events rerun the filter, so typing, deleting or pasting refreshes the
    // list at once.
    myFilter.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        filter();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        filter();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        filter();
      }
    });
    // The list is filled before the initial selection is made. With an empty filter every class
    // passes, so the initial class can be found and scrolled to.
    filter();
    if (initialClass != null) {
      myList.setSelectedValue(initialClass, true);
    }
    // init() comes last so that createCenterPanel sees the list and field already configured.
    init();
  }

  private void filter() {
    // The trimmed text is matched as a case-sensitive substring, so "Foo" finds "Bar::FooBaz" but
    // "foo" does not; an empty text keeps every class.
    final String text = myFilter.getText().trim();
    // Clearing the model also drops the list selection, so editing the filter loses an earlier
    // choice.
    myModel.clear();
    for (RClass rClass : myClasses) {
      if (Objects.requireNonNull(rClass.getQualifiedName()).contains(text)) {
        myModel.addElement(rClass);
      }
    }
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myFilter, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    return panel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    // Focus starts in the filter so the user can type at once.
    return myFilter;
  }

  /**
   * Shows the dialog modally.
   * @return true if the user confirmed it
   */
  public boolean showDialog() {
    return showAndGet();
  }

  /**
   * @return the class selected when the dialog was closed, or null
   */
  @Nullable
  public RClass getSelectedClass() {
    // A confirmed dialog with no row selected still yields null.
    return isOK() ? myList.getSelectedValue() : null;
  }
}
