/*
 * Supplies Slim's code style defaults, the preview sample shown in the settings page, and the
 * editor for the indent tab. customizeDefaults sets an indent size of 2, takes the tab width from
 * TAB_SIZE and turns off first-column line comments.
 */
package org.jetbrains.plugins.slim.settings;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimLanguage;

public final class SlimLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
    /**
     * Tab width copied into the default indent options when customizeDefaults runs, so the value
     * it holds at that moment is the one used; it starts at 4.
     */
    public static int TAB_SIZE = 4;

    @NotNull
    @Override
    public Language getLanguage() {
        return SlimLanguage.INSTANCE;
    }

    @Override
    public String getCodeSample(@NotNull SettingsType settingsType) {
        // Returns the same sample for every settings type; each nesting level adds two spaces, and
        // the sample includes pipe text lines and a dotted class shorthand.
        return "#content\n" +
                "  h1\n" +
                "    h2\n" +
                "      | text text text\n" +
                "      | text text text\n" +
                "    my\n" +
                "      .middle.center\n" +
                "        text text text";
    }

    @Override
    protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                     @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
        // With a 2-space indent and a 4-column tab, one tab covers two nesting levels.
        indentOptions.INDENT_SIZE = 2;
        indentOptions.TAB_SIZE = TAB_SIZE;

        // Line comments go at the current indentation instead of column zero.
        commonSettings.LINE_COMMENT_AT_FIRST_COLUMN = false;
    }

    @Override
    public IndentOptionsEditor getIndentOptionsEditor() {
        // Provides the editor shown in the indent options tab that SlimCodeStylePanel adds.
        return new SmartIndentOptionsEditor();
    }
}
