/*
 * Describes RHTML code style for the settings UI: the language it covers, the preview sample, the
 * indent editor and the default indent sizes.
 */
package org.jetbrains.plugins.ruby.erb.formatter.settings;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

public class ErbLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
    /**
     * One listing template is the preview for every settings type. It mixes nested HTML, output
     * tags and a do/end loop, so indent changes show on both markup and Ruby blocks.
     */
    private final static String INDENT_CODE_SAMPLE = "<p id=\"notice\"><%= notice %></p>\n" +
            "\n" +
            "<h1>Listing Shops</h1>\n" +
            "\n" +
            "<table>\n" +
            "  <thead>\n" +
            "    <tr>\n" +
            "      <th>Title</th>\n" +
            "      <th colspan=\"3\"></th>\n" +
            "    </tr>\n" +
            "  </thead>\n" +
            "\n" +
            "  <tbody>\n" +
            "    <% @shops.each do |shop| %>\n" +
            "      <tr>\n" +
            "        <td><%= shop.title %></td>\n" +
            "        <td><%= link_to 'Show', shop %></td>\n" +
            "        <td><%= link_to 'Edit', edit_shop_path(shop) %></td>\n" +
            "        <td><%= link_to 'Destroy', shop, method: :delete, data: { confirm: 'Are you sure?' } %></td>\n" +
            "      </tr>\n" +
            "    <% end %>\n" +
            "  </tbody>\n" +
            "</table>\n" +
            "\n" +
            "<br>\n" +
            "\n" +
            "<%= link_to 'New Shop', new_shop_path %>\n";

    @NotNull
    @Override
    public Language getLanguage() {
        return ERbLanguage.RHTML;
    }

    @Override
    public String getCodeSample(@NotNull SettingsType settingsType) {
        return INDENT_CODE_SAMPLE;
    }

    @Override
    public IndentOptionsEditor getIndentOptionsEditor() {
        // The smart editor is the variant that also shows the continuation indent set below.
        return new SmartIndentOptionsEditor();
    }

    @Override
    protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                     @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
        // Indents default to 2 spaces, with the tab width equal so one tab is one indent level;
        // continuation lines get 4, twice the step.
        indentOptions.INDENT_SIZE = 2;
        indentOptions.CONTINUATION_INDENT_SIZE = 4;
        indentOptions.TAB_SIZE = 2;
    }
}
