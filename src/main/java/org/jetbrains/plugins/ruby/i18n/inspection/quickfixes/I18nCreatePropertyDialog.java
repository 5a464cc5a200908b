package org.jetbrains.plugins.ruby.i18n.inspection.quickfixes;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EditorTextComponent;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.folding.RubyI18nFoldingLocaleSettings;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class I18nCreatePropertyDialog extends DialogWrapper {
  @NotNull private static final String LAST_USED_LOCALE_FILE_KEY = "ruby.i18n.create.property.last_used_locale_file";
  @NotNull private static final String LAST_USED_LOCALE_KEY = "ruby.i18n.create.property.last_used_locale";

  @Nullable private Project myProject;
  @Nullable private I18nDictionary myDictionary;
  @NotNull private Map<String, LocaleEntry> myPresentationToLocaleEntries;
  @NotNull private final RubyI18nPropertyValuesEditor myPropertyValuesEditor;
  @NotNull private final List<String> myInitialKeys;
  @Nullable private final String myInitialTranslation;

  private JPanel myPanel;
  private JComponent myPropertyKeyField;
  private JLabel myVariablesLabel;
  private JTextField myVariablesField;
  private JPanel myPropertyValuesPanel;

  public I18nCreatePropertyDialog(@NotNull Project project,
                                  @NotNull I18nDictionary dictionary,
                                  @NotNull Map<String, LocaleEntry> presentationToLocaleEntries,
                                  @NotNull List<String> initialKeys,
                                  @Nullable String initialTranslation,
                                  @Nullable List<String> initialVariables) {

    super(project, true);
    myProject = project;
    myDictionary = dictionary;
    myPresentationToLocaleEntries = presentationToLocaleEntries;
    myInitialKeys = initialKeys;
    myInitialTranslation = initialTranslation;

    $$$setupUI$$$();
    myPropertyValuesEditor = new RubyI18nPropertyValuesEditor(myPresentationToLocaleEntries.keySet(), initialTranslation);

    if (initialVariables != null && !initialVariables.isEmpty()) {
      myVariablesField.setText(String.join(", ", initialVariables));
    }
    else {
      myVariablesLabel.setVisible(false);
      myVariablesField.setVisible(false);
    }

    myPropertyValuesEditor.addRow(getSuggestedLocale());

    setModal(true);
    setTitle(RBundle.message("dialog.rails.i18n.create.property.title"));
    init();

    myPropertyValuesPanel.add(myPropertyValuesEditor.createComponent());
  }

  @NotNull
  public String getPropertyKey() {
    if (myPropertyKeyField instanceof EditorTextComponent) {
      return ((EditorTextComponent)myPropertyKeyField).getText().trim();
    }
    else {
      String selectedItem = ObjectUtils.tryCast(((JComboBox)myPropertyKeyField).getSelectedItem(), String.class);
      assert selectedItem != null;
      return selectedItem.trim();
    }
  }

  @NotNull
  public Map<String, String> getLocaleTranslations() {
    return ContainerUtil.<RubyI18nPropertyValuesEditor.MyPropertyValue, String, String>map2Map(myPropertyValuesEditor.getPropertyValues(),
                                                                                               v -> Pair.create(v.getLocale(),
                                                                                                                v.getTranslation().trim()));
  }

  @NotNull
  public List<String> getVariables() {
    return Arrays.asList(myVariablesField.getText().split("\\s*,\\s*"));
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myPropertyKeyField.isEnabled() ? myPropertyKeyField : myPropertyValuesEditor.getTable();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }

  @Override
  protected void dispose() {
    super.dispose();

    //clear fields
    myProject = null;
    myDictionary = null;
    myPresentationToLocaleEntries = Collections.emptyMap();
  }

  @Override
  protected void doOKAction() {
    if (isOKActionEnabled()) {
      RubyI18nPropertyValuesEditor.MyPropertyValue item = ContainerUtil.getFirstItem(myPropertyValuesEditor.getPropertyValues());
      if (myProject != null && item != null) {
        String lastUsedLocaleFile = ObjectUtils.nullizeByCondition(item.getLocale(), (it) -> !isNewPropertyDialog());
        String lastUsedLocale = ObjectUtils.nullizeByCondition(item.getLocale(), (it) -> isNewPropertyDialog());

        PropertiesComponent.getInstance(myProject).setValue(LAST_USED_LOCALE_FILE_KEY, lastUsedLocaleFile);
        PropertiesComponent.getInstance(myProject).setValue(LAST_USED_LOCALE_KEY, lastUsedLocale);
      }
    }

    super.doOKAction();
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    Map<String, String> translations = getLocaleTranslations();

    if (translations.isEmpty()) {
      return new ValidationInfo(RBundle.message("dialog.rails.i18n.create.property.no.translations"));
    }
    else {
      String propertyKey = getPropertyKey();
      for (String locale : translations.keySet()) {
        LocaleEntry localeEntry = myPresentationToLocaleEntries.get(locale);
        if (localeEntry != null && localeEntry.getRecord(propertyKey) != null) {
          return new ValidationInfo(RBundle.message("dialog.rails.i18n.create.property.locale.contains.key", propertyKey, localeEntry.getRelativeFilePath()));
        }
      }
      return null;
    }
  }

  @Override
  @NotNull
  protected String getHelpId() {
    return "reference.create.property.dialog";
  }

  private void createUIComponents() {
    if (isNewPropertyDialog()) {
      Collection<String> allKeys = myDictionary != null ? myDictionary.getAllKeys() : Collections.emptyList();
      String suggestedKey = getSuggestedKey(myInitialTranslation);
      myPropertyKeyField = TextFieldWithAutoCompletion.create(myProject, allKeys, RailsIcons.RAILS_I18N_LOCALE_ICON, false, suggestedKey);

      //Select initial text
      ((TextFieldWithAutoCompletion)myPropertyKeyField).selectAll();
    }
    else {
      myPropertyKeyField = new ComboBox<>(myInitialKeys.toArray(ArrayUtilRt.EMPTY_STRING_ARRAY));
    }
  }

  @Nullable
  private String getSuggestedLocale() {
    if (myProject == null || myDictionary == null) return null;

    String lastUsedLocaleFile = PropertiesComponent.getInstance(myProject).getValue(LAST_USED_LOCALE_FILE_KEY);
    String lastUsedLocale = PropertiesComponent.getInstance(myProject).getValue(LAST_USED_LOCALE_KEY);
    String defaultLocale = RubyI18nFoldingLocaleSettings.getInstance(myProject).getLocale();

    Comparator<LocaleEntry> localeComparator = getSuggestedLocaleComparator(myDictionary, lastUsedLocaleFile, lastUsedLocale, defaultLocale, myInitialKeys);

    return myPresentationToLocaleEntries.entrySet().stream()
                 .sorted(Map.Entry.<String, LocaleEntry>comparingByValue(localeComparator).thenComparing(Map.Entry.comparingByKey()))
                 .map(Map.Entry::getKey)
                 .findFirst()
                 .orElse(null);
  }

  private boolean isNewPropertyDialog() {
    return myInitialKeys.isEmpty();
  }

  public static Map<String, LocaleEntry> createPresentationToLocaleEntries(@NotNull List<? extends LocaleEntry> localeEntries) {
    return ContainerUtil.map2Map(localeEntries, (entry) -> Pair.create(getPresentation(entry), entry));
  }

  @NotNull
  public static String getSuggestedKey(@Nullable String translation) {
    String result = NamingConventions.toUnderscoreCase(translation).replaceAll("[^a-z0-9]", "_").replaceAll("_+", "_");
    return StringUtil.shortenTextWithEllipsis(StringUtil.trim(result, c -> c != '_'), 50, 0, "");
  }

  @NotNull
  protected static String getPresentation(@NotNull LocaleEntry localeEntry) {
    return localeEntry.getPresentableName() + " [" + localeEntry.getRelativeFilePath() + "]";
  }

  @NotNull
  protected static Comparator<LocaleEntry> getSuggestedLocaleComparator(@NotNull I18nDictionary dictionary,
                                                                        @Nullable String lastUsedPresentation,
                                                                        @Nullable String lastUsedLocale,
                                                                        @NotNull String defaultLocale,
                                                                        @NotNull List<String> keys) {

    Set<LocaleEntry> similarLocales = keys.stream()
      .flatMap(key -> dictionary.getLocaleEntriesByKeyPrefix(StringUtil.substringBeforeLast(key, ".")).stream())
      .collect(Collectors.toSet());

    ToIntFunction<LocaleEntry> ranker = (e) -> {
      String locale = e.getLocale();
      if (locale == null) return -1;

      int rank = 0;
      if (similarLocales.contains(e)) {
        rank += 4;
      }
      if (keys.isEmpty() && getPresentation(e).equals(lastUsedPresentation)) {
        rank += 2;
      }
      else if (!keys.isEmpty() && locale.equals(lastUsedLocale)) {
        rank += 2;
      }
      if (locale.equals(defaultLocale)) {
        rank += 1;
      }

      return rank;
    };

    return Comparator.comparingInt(ranker).reversed();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myPanel = new JPanel();
    myPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("dialog.rails.i18n.create.property.info"), 0, 0, null, null));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("dialog.rails.i18n.create.property.key"));
    myPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new BorderLayout(0, 0));
    panel1.setFocusable(false);
    myPropertyValuesPanel = panel1;
    myPanel.add(panel1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myVariablesLabel = new JLabel();
    myVariablesLabel.setText("Variables:");
    myPanel.add(myVariablesLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myVariablesField = new JTextField();
    myVariablesField.setEditable(true);
    myVariablesField.setEnabled(false);
    myPanel.add(myVariablesField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    myPanel.add(myPropertyKeyField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() { return myPanel; }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
