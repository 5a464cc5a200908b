// Stand-in for the host platform's com.intellij.ui.TextFieldWithAutoCompletion.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

/** A one-line text field that offers its provider's variants for the typed prefix. */
public class TextFieldWithAutoCompletion<T> extends JPanel implements EditorTextComponent {
  private final Project myProject;
  /**
   * A plain JTextField in this stub: typing never opens a completion popup and the hint flag
   * changes nothing, while the platform field is an editor that pops up the provider's variants
   * for the typed prefix.
   */
  private final JTextField myTextField = new JTextField();
  private final TextFieldWithAutoCompletionListProvider<T> myProvider;
  private final boolean myShowCompletionHint;

  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider,
                                     boolean showCompletionHint, String text) {
    super(new BorderLayout());
    myProject = project;
    myProvider = provider;
    myShowCompletionHint = showCompletionHint;
    myTextField.setText(text == null ? "" : text);
    add(myTextField, BorderLayout.CENTER);
  }

  public static TextFieldWithAutoCompletion<String> create(Project project, Collection<String> items, Icon icon,
                                                           boolean showCompletionHint, String text) {
    return new TextFieldWithAutoCompletion<>(project, new StringsCompletionProvider(items, icon), showCompletionHint, text);
  }

  public Project getProject() { return myProject; }

  public TextFieldWithAutoCompletionListProvider<T> getProvider() { return myProvider; }

  public void setVariants(Collection<T> variants) {
    myProvider.setItems(variants);
  }

  public JTextField getTextField() { return myTextField; }

  @Override
  public String getText() { return myTextField.getText(); }

  @Override
  public void setText(String text) { myTextField.setText(text == null ? "" : text); }

  public void selectAll() { myTextField.selectAll(); }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myTextField.setEnabled(enabled);
  }

  /** Completes plain strings, each with the same icon. */
  public static class StringsCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
    private final Icon myIcon;

    public StringsCompletionProvider(Collection<String> variants, Icon icon) {
      super(variants);
      myIcon = icon;
    }

    @Override
    protected String getLookupString(String item) {
      return item;
    }

    @Override
    protected Icon getIcon(String item) {
      return myIcon;
    }

    @Override
    public int compare(String item1, String item2) {
      return item1.compareToIgnoreCase(item2);
    }
  }
}
