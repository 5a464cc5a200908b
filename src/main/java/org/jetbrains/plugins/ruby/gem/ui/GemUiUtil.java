/*
 * Builds the HTML and models shown by the gem dialogs. For the lead-selected table row it writes a
 * header (authors, email, homepage, gem root), a rule, then the readme or a "not available"
 * message. For a remote gem without a readme it starts a fetch through an `EvaluatingComponent`,
 * whose result is applied only while that gem is still selected. It also builds install-error
 * text, a newest-first version combo model, table setup, row bounds and the error dialogs.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.table.JBTable;
import com.intellij.util.text.VersionComparatorUtil;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.gem.CachingGemDescriptionProvider;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.EvaluatingComponent;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationMarkupUtil;
import org.jetbrains.plugins.ruby.support.UIUtil;

public class GemUiUtil {
  private static final Logger LOG = Logger.getInstance(GemUiUtil.class);

  /**
   * Reverse of `VersionComparatorUtil`, so newer versions sort first, for example "2.0", "1.10",
   * "1.9", with 1.10 compared as greater than 1.9.
   */
  private static final Comparator<String> COMPARATOR =
    Collections.reverseOrder((o1, o2) -> VersionComparatorUtil.compare(o1, o2));

  private GemUiUtil() {
    //util class
  }

  /**
   * Reads the gem from the table's lead selection and writes its description into `text`. With no
   * selection the pane gets a single non-breaking space.
   */
  public static void updateDescription(JBTable table,
                                       GemTableModel model,
                                       JTextPane text,
                                       @Nullable EvaluatingComponent<Pair<String, String>> descriptionUpdater,
                                       @Nullable Sdk sdk,
                                       @Nullable Module module) {
    GemInfo gem = getFullGem(table, model);
    StringBuilder builder = new StringBuilder();
    if (gem != null) {
      buildStaticText(gem, builder);

      String readme = gem.getReadme();
      if (readme != null) {
        builder.append(RubyDocumentationMarkupUtil.processGemDocumentation(readme));
      }
      else if (!gem.isRemote()) {
        builder.append(RBundle.message("gems.ui.common.description.not.available"));
      }
      else {
        builder.append(RBundle.message("gems.add.dialog.description.not.available.remote.gem"));
        // The remote placeholder appended above stays in the pane until the fetch's result handler
        // replaces it.
        fetchDescription(descriptionUpdater, text, sdk, module, gem, table);
      }

      text.setText(builder.toString());
    }
    else {
      text.setText("&nbsp;");
    }

    // Moves the caret to the start so the pane shows the top of the new text.
    text.setCaretPosition(0);
  }

  /**
   * Each header line ends in `<br>`. Every caller passes a fresh builder, so a non-zero length
   * means at least one header line was written, and only then is the `<hr>` separator added.
   */
  private static void buildStaticText(@NotNull GemInfo gem, @NotNull StringBuilder builder) {
    addLine(buildAuthors(gem), builder);
    addLine(buildEmail(gem), builder);
    addLine(buildHomePage(gem), builder);

    String rootText = buildGemRoot(gem);
    if (rootText != null) {
      builder.append(rootText).append("<br>");
    }
    if (builder.length() > 0) {
      builder.append("<hr>");
    }
  }

  private static void addLine(final String string, final StringBuilder builder) {
    if (string != null) {
      builder.append(string).append("<br>");
    }
  }

  @Nullable
  private static String buildAuthors(GemInfo gem) {
    String fixed;
    String authors = gem.getAdditionalInfo().getAuthors();
    Pattern pattern = Pattern.compile("\\\\u\\{([^}]*)\\}");

    Matcher matcher = pattern.matcher(authors);
    fixed = authors;
    try {
      while (matcher.find()) {
        String group = matcher.group(1);

        fixed = matcher.replaceFirst(new String(Character.toChars(Integer.valueOf(group, 16))));
        matcher = pattern.matcher(fixed);
      }
    }
    catch (Exception e) {
      // malformed escape: keep what has been decoded so far
    }

    // Escaping runs after decoding, so a decoded character such as `<` is escaped too.
    return isEmpty(fixed) ? null : wrapWithHtml(RBundle.message("gems.ui.common.authors"), StringUtil.escapeXmlEntities(fixed));
  }

  @Nullable
  private static String buildHomePage(GemInfo gem) {
    String page = gem.getAdditionalInfo().getHomepage();

    if (isEmpty(page)) return null;
    String escapedPage = StringUtil.escapeXmlEntities(page);
    return wrapWithHtml(RBundle.message("gems.ui.common.homepage"), "<a href=\"" + escapedPage + "\">" + escapedPage + "</a>");
  }

  @Nullable
  private static String buildEmail(GemInfo gem) {
    String mail = gem.getAdditionalInfo().getEmail();
    return isEmpty(mail) ? null : wrapWithHtml(RBundle.message("gems.ui.common.email"), StringUtil.escapeXmlEntities(mail));
  }

  /**
   * The localized "not available" value counts as empty, like null or "", so such fields produce
   * no line.
   */
  private static boolean isEmpty(String string) {
    return RBundle.message("gems.ui.common.not.available").equals(string) || StringUtil.isEmpty(string);
  }

  /**
   * Writes the same text as `updateDescription` for a given gem but never starts a remote fetch. A
   * remote gem without a readme just keeps the placeholder message.
   */
  public static void fetchDescription(JTextPane text, GemInfo gem) {
    StringBuilder builder = new StringBuilder();
    if (gem != null) {
      buildStaticText(gem, builder);

      String readme = gem.getReadme();
      if (readme != null) {
        builder.append(RubyDocumentationMarkupUtil.processGemDocumentation(readme));
      }
      else if (!gem.isRemote()) {
        builder.append(RBundle.message("gems.ui.common.description.not.available"));
      }
      else {
        builder.append(RBundle.message("gems.add.dialog.description.not.available.remote.gem"));
      }

      text.setText(builder.toString());
    }
    else {
      text.setText("&nbsp;");
    }

    text.setCaretPosition(0);
  }

  /**
   * Registers handlers on the component and then runs it. The loading handler pairs the fetched
   * readme with the gem name, so the result handler can tell which gem the result belongs to. The
   * last argument is the progress message.
   */
  private static void fetchDescription(EvaluatingComponent<Pair<String, String>> descriptionUpdater,
                                       JTextPane text,
                                       Sdk sdk,
                                       @Nullable Module module,
                                       GemInfo gem,
                                       JBTable table) {
    descriptionUpdater.setHanlders(EmptyRunnable.getInstance(),
                                   o -> {
                                     String name = gem.getName();
                                     // The provider is given this check so loading can stop once
                                     // the table is hidden or a different gem is selected.
                                     BooleanSupplier cancelFun = () ->
                                       !table.isVisible() || !isOurGemSelected(table, name);

                                     return Pair.create(CachingGemDescriptionProvider.getInstance().getDescription(
                                       module, sdk, gem.getUrl(), cancelFun, name), name);
                                   },
                                   value -> {
                                     @SuppressWarnings("unchecked") Pair<String, String> result = value;
                                     String readme = result.first;
                                     String gemName = result.second;

                                     // The selection is checked before building the text and again
                                     // before `setText`, so a selection change in between never
                                     // leaves another gem's description in the pane.
                                     if (isOurGemSelected(table, gemName)) {
                                       StringBuilder builder = new StringBuilder();
                                       buildStaticText(gem, builder);

                                       // A null readme from the fetch shows the local "not
                                       // available" message rather than the remote placeholder.
                                       String description = readme != null ? RubyDocumentationMarkupUtil.processGemDocumentation(readme)
                                                                           : RBundle.message("gems.ui.common.description.not.available");
                                       builder.append(description);

                                       if (isOurGemSelected(table, gemName)) {
                                         text.setText(builder.toString());
                                       }
                                     }

                                     return null;
                                   }, RBundle.message("gems.add.dialog.fetching.description"));

    descriptionUpdater.run();
  }

  private static boolean isOurGemSelected(JBTable table, String gem) {

    final TableModel tableModel = table.getModel();
    // A table with any other model never counts as showing the gem, so fetched results for it are
    // dropped.
    if (!(tableModel instanceof GemTableModel)) return false;

    final GemTableModel model = (GemTableModel)tableModel;
    GemInfo selectedGem = getSelectedGem(table, model);
    return selectedGem != null && gem.equals(selectedGem.getName());
  }

  @Nullable
  private static GemInfo getFullGem(JBTable table, GemTableModel model) {
    return getSelectedGem(table, model);
  }

  @Nullable
  public static GemInfo getSelectedGem(JBTable table, GemTableModel model) {
    // Uses the lead selection index, the row most recently selected, so with several rows selected
    // the description follows the last click.
    if (table.getSelectedRowCount() <= 0) {
      return null;
    }
    final ListSelectionModel selectionModel = table.getSelectionModel();
    final int lastSelected = selectionModel.getLeadSelectionIndex();

    return lastSelected >= 0 ? model.getGem(lastSelected) : null;
  }

  /**
   * Creates a fresh model and installs speed search. One renderer is registered for both column
   * classes that `GemTableModel` declares: `String` for names and `Collection` for version lists.
   */
  public static GemTableModel customizeGemTable(JBTable table) {
    GemTableModel tableModel = new GemTableModel();
    new GemSpeedSearch(table);
    table.setModel(tableModel);
    final GemTableCellRenderer renderer = new GemTableCellRenderer();
    table.setDefaultRenderer(String.class, renderer);
    table.setDefaultRenderer(Collection.class, renderer);
    return tableModel;
  }

  /**
   * Red HTML block. A missing SDK home path takes precedence over missing RubyGems support, and
   * when both are fine only the empty wrapper is returned.
   */
  public static String buildInvalidGemsText(Sdk sdk, boolean hasRubyGemsSupport, boolean validSdk) {
    StringBuilder invalidText = new StringBuilder("<html><body><font color=red><left>");
    if (!validSdk) {
      invalidText.append(RBundle.message("sdk.error.homepath.doesnt.exists", sdk.getHomePath(), sdk.getName()));
    }
    else if (!hasRubyGemsSupport) {
      invalidText.append(RBundle.message("gems.not.installed.for.sdk", sdk.getName()));
    }
    invalidText.append("</left></font></body></html>");
    return invalidText.toString();
  }

  @Nullable
  public static String buildGemRoot(@NotNull GemInfo selectedGem) {
    // An invalid local gem gets no root line. A remote gem shows its URL, and a local gem shows
    // the directory containing its file, with platform separators.
    if (!selectedGem.isRemote() && !selectedGem.isValid()) {
      return null;
    }
    else if (selectedGem.isRemote()) {
      String url = selectedGem.getUrl();
      return !StringUtil.isEmpty(url)
             ? wrapWithHtml(RBundle.message("gems.ui.common.gem.root"), StringUtil.escapeXmlEntities(url))
             : null;
    }
    else {
      final VirtualFile gemFile = selectedGem.getFile();
      LOG.assertTrue(gemFile != null, "No file for selected gem " + selectedGem);

      String pathToGemFile = FileUtil.toSystemDependentName(gemFile.getParent().getPath());

      return wrapWithHtml(RBundle.message("gems.ui.common.gem.root"), StringUtil.escapeXmlEntities(pathToGemFile));
    }
  }

  @Nullable
  private static String wrapWithHtml(final String title, final String text) {
    // Returns null for empty or "not available" text, so the callers' null checks drop those lines
    // too.
    if (isEmpty(text)) return null;
    return "<b>" + title + "&nbsp;" + "</b>" + text;
  }

  public static void showInstallErrors(@Nullable Module module, Map<GemDependency, String> errors) {
    showInstallErrors(module == null ? null : module.getProject(), errors);
  }

  public static void showInstallErrors(@Nullable Project project, Map<GemDependency, String> errors) {
    final String text = buildInstallErrorsText(errors);
    if (text != null) {
      Messages.showErrorDialog(project,
                               text,
                               RBundle.message("gems.gem.installing.failed"));
    }
  }

  /**
   * Returns null for an empty map; otherwise the result is a title line followed by one
   * "description: message" line per entry, in map iteration order. On Windows, if any message
   * reports a failed native-extension build, the text becomes HTML with a build-tools hint
   * appended.
   */
  @Nullable
  public static String buildInstallErrorsText(Map<GemDependency, String> errors) {
    if (!errors.isEmpty()) {
      boolean nativeCompilationFailed = false;
      final StringBuilder builder = new StringBuilder();
      builder.append(RBundle.message("gems.gem.installing.failed.list")).append("\n");
      for (Map.Entry<GemDependency, String> entry : errors.entrySet()) {
        final GemDependency key = entry.getKey();
        final String value = entry.getValue();
        builder.append(key.getDescription());

        if (value.contains("Failed to build gem native extension") || value.contains("native gem requires installed build tools")) {
          nativeCompilationFailed = true;
        }

        builder.append(": ");
        builder.append(value);
        builder.append("\n");
      }

      if (SystemInfo.isWindows && nativeCompilationFailed) {
        builder.insert(0, "<html><body>");
        builder.append("<br>Native compilation failed. Please make sure that you have Ruby <a href=\"https://github.com/oneclick/rubyinstaller/wiki/Development-Kit\">DevKit</a> installed\n");
        builder.append("</body></html>");

        // Newlines are replaced after the hint is appended, so the hint's trailing newline also
        // becomes `<br>`.
        return builder.toString().replace("\n", "<br>");
      }
      else {
        return builder.toString();
      }
    }

    return null;
  }

  /**
   * No separator and no preferred value, so the first item ends up selected.
   */
  public static CollectionComboBoxModel<String> buildGemVersionsModel(@NotNull List<? extends GemInfo> gems,
                                                                      @Nullable String customFirstItem) {
    return buildGemVersionsModel(gems, customFirstItem, false, null);
  }

  public static CollectionComboBoxModel<String> buildGemVersionsModel(@NotNull List<? extends GemInfo> gems,
                                                                      @Nullable String customFirstItem,
                                                                      boolean addSeparatorAfterCustomItem,
                                                                      @Nullable String valueToSelect) {

    // Duplicate versions are removed and the rest sorted newest first. For example, 1.2, 1.10 and
    // 1.2 give [1.10, 1.2]. With a custom item "latest" and a separator, the list becomes
    // ["latest", "!!!separator!!!", "1.10", "1.2"].
    List<String> versions = gems.stream()
      .map(GemInfo::getVersion)
      .distinct()
      .sorted(COMPARATOR)
      .collect(Collectors.toList());

    if (customFirstItem != null) {
      versions.add(0, customFirstItem);

      if (addSeparatorAfterCustomItem) {
        versions.add(1, "!!!separator!!!");
      }
    }

    // A missing or unknown `valueToSelect` falls back to the first entry, which may be the custom
    // item. An empty list selects null.
    if (valueToSelect == null || !versions.contains(valueToSelect)) {
      valueToSelect = versions.size() > 0 ? versions.get(0) : null;
    }

    return new CollectionComboBoxModel<>(versions, valueToSelect);
  }

  /**
   * Vertical span runs from the top of row `first` to the bottom of row `last`. The x position and
   * width are then replaced by the table's inner width, so the column argument does not matter.
   */
  public static Rectangle getRowBounds(JTable table, int first, int last) {
    Rectangle result = table.getCellRect(first, -1, true);
    result = result.union(table.getCellRect(last, -1, true));

    final Insets i = table.getInsets();
    result.x = i.left;
    result.width = table.getWidth() - i.left - i.right;

    return result;
  }

  /**
   * Error dialog for an SDK without RubyGems, with the message wrapped in HTML using the label
   * font.
   */
  public static void showNoRubygemsError(@Nullable Project project, @NotNull Sdk sdk) {
    Messages.showErrorDialog(project,
                             UIUtil.wrapToHtmlWithLabelFont(RBundle.message("gems.not.installed.for.sdk", sdk.getName())),
                             RBundle.message("gems.version.not.detected"));
  }

  /**
   * Error dialog for an install attempted without an SDK.
   */
  public static void showNoSdkInstallError(Project project) {
    Messages.showErrorDialog(project,
                             RBundle.message("gems.gem.installing.failed.no.sdk"),
                             RBundle.message("gems.gem.installing.failed"));
  }
}
