/*
 * Holds shared element-type constants for ERB parsing: the template data type that splits host
 * text from embedded code, the file root, the root for Ruby code inside ERB, and node types for
 * tags and comments.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.erb.psi.IERbElementType;
import org.jetbrains.plugins.ruby.erb.psi.impl.RubyCodeInERbType;

public class ERbElementTypes {

    /**
     * Tokens of TEMPLATE_CHARACTERS_IN_RHTML are collected as the data-language text, and
     * RHTML_INJECTION_IN_HTML marks the gaps where ERB code was removed.
     */
    public final static TemplateDataElementType TEMPLATE_DATA =
            new TemplateDataElementType("ERB_TEMPLATE_DATA", ERbLanguage.RHTML, ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML,
                    ERbTokenTypes.RHTML_INJECTION_IN_HTML);
    public final static IFileElementType ERB_FILE = new IStubFileElementType("ERB_FILE", ERbLanguage.RHTML);
    public final static IFileElementType RUBY_CODE_IN_ERB_ROOT = new RubyCodeInERbType("RUBY_CODE_IN_ERB_ROOT");
    public final static IElementType RHTML_XML_TAG = new IERbElementType("RHTML_XML_TAG");
    public final static IElementType RHTML_COMMENT_ELEMENT = new IERbElementType("RHTML_COMMENT_ELEMENT");

    /**
     * Private, so the class is used only as a holder of constants.
     */
    private ERbElementTypes() {
    }


}
