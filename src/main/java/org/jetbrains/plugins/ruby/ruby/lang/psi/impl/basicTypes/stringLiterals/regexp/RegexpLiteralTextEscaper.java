/*
 * Converts between the text of a regexp literal and the pattern handed to the injected language.
 * The only unescaping is turning backslash-slash into slash, and decode and getOffsetInHost both
 * rely on that rule.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;

import org.jetbrains.annotations.NotNull;

public class RegexpLiteralTextEscaper extends LiteralTextEscaper<RRegexpLiteralImpl> {
    protected RegexpLiteralTextEscaper(@NotNull RRegexpLiteralImpl host) {
        super(host);
    }

    /**
     * Always reports success; for a\/b the decoded text is a/b.
     */
    public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
        final String escapedRegex = rangeInsideHost.substring(myHost.getText());
        outChars.append(escapedRegex.replaceAll("\\\\/", "/"));
        return true;
    }

    /**
     * Clamps the shifted offset into the range. It then adds one for each backslash-slash pair
     * whose index in the range text is below the running offset, because decode dropped one
     * character per pair.
     */
    public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
        int offset = offsetInDecoded + rangeInsideHost.getStartOffset();
        if (offset < rangeInsideHost.getStartOffset()) offset = rangeInsideHost.getStartOffset();
        if (offset > rangeInsideHost.getEndOffset()) offset = rangeInsideHost.getEndOffset();

        String text = rangeInsideHost.substring(myHost.getText());
        int i = text.indexOf("\\/");
        for (int len = text.length(); i < len && i < offset && i >= 0; offset++, i = text.indexOf("\\/", i + 1)) ;

        return offset;
    }

    public boolean isOneLine() {
        return true;
    }
}
