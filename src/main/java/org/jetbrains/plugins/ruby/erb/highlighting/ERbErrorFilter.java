/*
 * Hides one kind of parser error in ERb templates and leaves all other errors to the
 * template-language error filter it extends. The constructor passes the base filter the two ERb
 * expression-start tokens, the ERb view provider class, and the "HTML" and "CoffeeScript" language
 * ids. The override checks its special case first and then defers to the base logic.
 */
package org.jetbrains.plugins.ruby.erb.highlighting;

import com.intellij.codeInsight.daemon.XmlErrorMessages;
import com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

/*
* This is very specific ERbLanguageErrorFilter used to filter errors in .php.erb files for different error descriptions
* */
public class ERbErrorFilter extends TemplateLanguageErrorFilter {
    protected ERbErrorFilter() {
        super(TokenSet.create(ERbTokenTypes.ERB_EXPRESSION_START,
                              ERbTokenTypes.ERB_RAW_EXPRESSION_START),
              ERbFileViewProvider.class,
              "HTML",
              "CoffeeScript"
        );
    }

    @Override
    public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
        final PsiFile file = element.getContainingFile();
        // The null check keeps error elements that have no file on the normal path, so they go
        // straight to the base filter.
        if (file != null && file.getName().endsWith(".php.erb")) {
            // The check compares against the localized XML message text, so it only matches if the
            // error was built from this same message key.
            if (XmlErrorMessages.message("xml.parsing.unterminated.processing.instruction").equals(element.getErrorDescription())) {
                return false;
            }
        }

        // Other errors, and every error outside .php.erb files, are decided by the base filter.
        return super.shouldHighlightErrorElement(element);
    }
}
