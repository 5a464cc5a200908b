// Stand-in for the host platform's com.intellij.openapi.editor.bidi.TokenSetBidiRegionsSeparator.
package com.intellij.openapi.editor.bidi;

public class TokenSetBidiRegionsSeparator {
}
