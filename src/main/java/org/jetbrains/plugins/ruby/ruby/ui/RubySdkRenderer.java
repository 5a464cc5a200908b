/*
 * Builds one display text for an interpreter, with version and home path as optional details, and
 * selects combo box entries by a typed name prefix. The cell renderer and both getSdkText
 * overloads get their details from getDetails, so a list cell and a plain label show the same
 * wording. The renderer fixes the two detail flags when it is built, while getSdkText takes them
 * on each call. The key selection manager keeps its own prefix and timestamp for each combo box it
 * is installed on.
 */
package org.jetbrains.plugins.ruby.ruby.ui;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows Ruby interpreters (and plain strings) in lists and combo boxes: the SDK's name, with its
 * version and home path in grey when asked.
 */
public class RubySdkRenderer extends ColoredListCellRenderer<Object> {
  private final boolean myShowVersion;
  private final boolean myShowHomePath;

  public RubySdkRenderer(boolean showVersion, boolean showHomePath) {
    myShowVersion = showVersion;
    myShowHomePath = showHomePath;
  }

  @Override
  protected void customizeCellRenderer(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    if (value instanceof Sdk) {
      Sdk sdk = (Sdk)value;
      append(sdk.getName());
      String details = getDetails(sdk, myShowVersion, myShowHomePath);
      // The leading space is added only when there are details, so an SDK with no version and no
      // path shown renders as its bare name with no trailing gap.
      if (!details.isEmpty()) append(" " + details, SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
    else if (value != null) {
      // A null value appends nothing and leaves the cell empty.
      append(value.toString());
    }
  }

  @NotNull
  public static String getSdkText(@Nullable Sdk sdk) {
    // By default the text shows the version but not the home path.
    return getSdkText(sdk, true, false);
  }

  @NotNull
  public static String getSdkText(@Nullable Sdk sdk, boolean showVersion, boolean showHomePath) {
    // A missing interpreter gets a visible placeholder instead of an empty string.
    if (sdk == null) return "<none>";
    String details = getDetails(sdk, showVersion, showHomePath);
    return details.isEmpty() ? sdk.getName() : sdk.getName() + " " + details;
  }

  /**
   * The version (when the name does not already hold it) and the home path, in parentheses.
   */
  @NotNull
  private static String getDetails(@NotNull Sdk sdk, boolean showVersion, boolean showHomePath) {
    StringBuilder builder = new StringBuilder();
    String version = sdk.getVersionString();
    // The version is left out when the name already contains it literally. With name "ruby-2.7.1"
    // and version "2.7.1" no parentheses are added, while with name "Default" the text gets
    // "(2.7.1)".
    if (showVersion && !StringUtil.isEmpty(version) && !sdk.getName().contains(version)) {
      builder.append('(').append(version).append(')');
    }
    String home = sdk.getHomePath();
    if (showHomePath && !StringUtil.isEmpty(home)) {
      // The separating space is written only after a version part, so with the version hidden or
      // absent the path stands alone.
      if (builder.length() > 0) builder.append(' ');
      builder.append(home);
    }
    return builder.toString();
  }

  /**
   * Typing in the closed combo box selects the first interpreter whose name starts with what was
   * typed.
   */
  public static void installSdkNameSpeedSearch(@NotNull JComboBox<?> comboBox) {
    comboBox.setKeySelectionManager(new JComboBox.KeySelectionManager() {
      private String myPrefix = "";
      private long myLastTime;

      @Override
      public int selectionForKey(char key, ComboBoxModel<?> model) {
        long now = System.currentTimeMillis();
        // A key typed within one second of the previous key extends the prefix, and a longer pause
        // starts a new one. Typing 'j' and then 'r' quickly searches "jr", while 'r' two seconds
        // later searches "r". Both the key and each name are lowercased, so matching ignores case.
        myPrefix = (now - myLastTime > 1000 ? "" : myPrefix) + Character.toLowerCase(key);
        myLastTime = now;
        // Every search scans from the top and returns the first match, not the next match after
        // the current selection. Returning -1 leaves the selection as it is.
        for (int i = 0; i < model.getSize(); i++) {
          Object item = model.getElementAt(i);
          // Items that are not SDKs match on their string form, and a null item becomes "null"
          // instead of throwing.
          String text = item instanceof Sdk ? ((Sdk)item).getName() : String.valueOf(item);
          if (StringUtil.toLowerCase(text).startsWith(myPrefix)) return i;
        }
        return -1;
      }
    });
  }
}
