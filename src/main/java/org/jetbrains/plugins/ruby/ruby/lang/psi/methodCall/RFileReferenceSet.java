/*
 * File reference set over the path text of a call argument. Each path segment becomes a
 * RequireRelativeFileReference tied to the given RFileReference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFileReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RFileReferenceSet extends FileReferenceSet {
    private final RFileReference myReference;

    public RFileReferenceSet(@NotNull RFileReference rFileReference,
                             @NotNull String text,
                             @NotNull RPossibleCall call,
                             @NotNull RPsiElement argument) {
        // Start offset is the argument's offset relative to the call plus one; for a call at
        // offset 100 and an argument at 113 it is 14, which skips the argument's first character.
        // Matching is not case-sensitive, a trailing slash is not allowed, and references are not
        // built yet.
        super(text, call, argument.getTextOffset() - call.getTextOffset() + 1,
              null, false, true, null, false);
        myReference = rFileReference;
        // References are built only after myReference is set, because createFileReference uses it
        // and the parent constructor was told not to build them.
        reparse();
    }

    public FileReference createFileReference(TextRange range, int index, String text) {
        // Called once per path segment, with that segment's range, position and text.
        return new RequireRelativeFileReference(this, myReference, range, index, text);
    }
}
