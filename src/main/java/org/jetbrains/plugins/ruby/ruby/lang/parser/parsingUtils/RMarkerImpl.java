/*
 * Wraps a PsiBuilder marker and forwards each call to it, keeping the Ruby builder that created
 * it. Only rollbackTo does more than forward: it also tells that builder to invalidate its next
 * tokens. Markers made through precede share the same builder, so they behave the same.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RMarkerImpl implements RMarker {

  private final PsiBuilder.Marker myOriginalMarker;
  private final RBuilderImpl myBuilder;

  public RMarkerImpl(RBuilderImpl builder, PsiBuilder.Marker marker) {
    myBuilder = builder;
    myOriginalMarker = marker;
  }

  @Override
  @NotNull
  public RMarker precede() {
    // The new wrapper starts before this marker but keeps the same builder, so its own rollback
    // also invalidates that builder's next tokens.
    return new RMarkerImpl(myBuilder, myOriginalMarker.precede());
  }

  @Override
  public void drop() {
    myOriginalMarker.drop();
  }

  @Override
  public void rollbackTo() {
    myOriginalMarker.rollbackTo();
    // Runs after the underlying rollback, so it acts once the builder has been moved back to the
    // marker's start.
    myBuilder.invalidateNextTokens();
  }

  @Override
  public IElementType done(IElementType type) {
    myOriginalMarker.done(type);
    // Echoes the argument, not a value read back from the platform marker.
    return type;
  }

  @Override
  public void error(@NotNull String message) {
    myOriginalMarker.error(message);
  }

  @Override
  public void collapse(@NotNull IElementType type) {
    myOriginalMarker.collapse(type);
  }

  @Override
  public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
    myOriginalMarker.setCustomEdgeTokenBinders(left, right);
  }
}
