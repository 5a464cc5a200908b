/*
 * Holds a qualified constant name as a list of segments, a parallel array of per-segment color
 * bytes, and a top-level flag. Colors group segments: nesting resolution offers only prefixes that
 * end at a color boundary, and caller lookup drops the last segment while keeping colors aligned.
 * Prefixes reuse the path through subList views and truncated color copies. The nested factory
 * writes only segments and the flag, so a read-back name has uniform colors and resolves only as a
 * whole.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Interner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class ConstantFQN extends FQNBase {
  @NotNull private final List<String> myPath;
  /**
   * One color per path segment; processNestingResolution reads index i for i up to size-1, so the
   * array must be at least as long as the path.
   */
  @NotNull private final byte[] myPathColors;
  private final boolean myIsToplevel;

  ConstantFQN(@NotNull List<String> path,
              @NotNull byte[] colors,
              boolean isToplevel) {
    myPath = path;
    myPathColors = colors;
    myIsToplevel = isToplevel;
  }

  /**
   * Shares the other instance's list and color array rather than copying them.
   */
  ConstantFQN(@NotNull ConstantFQN other) {
    this(other.myPath, other.myPathColors, other.myIsToplevel);
  }

  @Override
  @NotNull
  List<String> getRawPath() {
    return myPath;
  }

  @Override
  @NotNull
  final byte[] getPathColors() {
    return myPathColors;
  }

  @NotNull
  @Override
  public String getFullPath() {
    return StringUtil.join(myPath, "::");
  }

  @NotNull
  @Override
  public String getShortName() {
    if (myPath.isEmpty()) return "";
    return myPath.get(myPath.size() - 1);
  }

  @Override
  public boolean isToplevel() {
    return myIsToplevel;
  }


  @NotNull
  @Override
  public Stream<String> asStream() {
    return myPath.stream();
  }

  @NotNull
  @Override
  public List<String> asList() {
    return Collections.unmodifiableList(getRawPath());
  }

  @Override
  public boolean processNestingResolution(@NotNull Processor<FQN> processor) {
    // Walks from the full path down to length 1, so longer candidates come first; for A::B::C with
    // colors {0,0,1} it offers A::B::C and A::B but skips A, since segments 0 and 1 share a color.
    for(int i = myPath.size(); i > 0; i--) {
      // only prefixes ending where the path color changes are offered
      if (i != myPath.size() && myPathColors[i-1] == myPathColors[i]) continue;
      if (!processor.process(new ConstantFQN(myPath.subList(0, i), Arrays.copyOf(myPathColors, i), myIsToplevel))) {
        return false;
      }
    }
    // INVALID is offered after all prefixes; a false from the processor at any point stops the
    // walk and returns false.
    if (!processor.process(FQN.INVALID)) return false;

    return true;
  }

  @NotNull
  @Override
  public FQN getCallerFQN() {
    int N = myPath.size();
    // An empty or single-segment path has no enclosing name; for Object::send the result is
    // Object.
    if (N <= 1) return FQN.INVALID;

    return new ConstantFQN(myPath.subList(0, N - 1), Arrays.copyOf(myPathColors, N-1), myIsToplevel);
  }

  @Override
  public final String toString() {
    return getFullPath();
  }

  @NotNull
  @Override
  protected FQNBase.SerializationFactory getSerializationFactory() {
    return SerializationFactory.INSTANCE;
  }

  /**
   * Java zero-fills new arrays, so every segment gets the same color.
   */
  static byte[] createSameColors(int length) {
    return new byte[length];
  }

  enum SerializationFactory implements org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQNBase.SerializationFactory {
    INSTANCE;

    @Override
    public void serialize(@NotNull FQN fqn, @NotNull StubOutputStream stream) throws IllegalArgumentException, IOException {
      if (!(fqn instanceof ConstantFQN)) {
        throw new IllegalArgumentException("unexpected class " + fqn);
      }

      ConstantFQN constantFQN = (ConstantFQN) fqn;
      // Order here must match deserialize: segment count, each name, then the top-level flag.
      stream.writeVarInt(constantFQN.myPath.size()); // path colors are not stored

      for (String s : constantFQN.myPath) {
        stream.writeName(s);
      }

      stream.writeBoolean(constantFQN.myIsToplevel);
    }

    @NotNull
    @Override
    public ConstantFQN deserialize(@NotNull StubInputStream stream) throws IllegalArgumentException, IOException {
      int listSize = stream.readVarInt();

      List<String> path = new ArrayList<>(listSize);

      for (int i = 0; i < listSize; i++) {
        // A null name is read back as an empty segment.
        path.add(StringUtil.notNullize(stream.readNameString()));
      }

      boolean isToplevel = stream.readBoolean();

      Interner<String> interner = FQNBase.INTERNER;
      return new ConstantFQN(ContainerUtil.map(path, interner::intern), createSameColors(listSize), isToplevel);
    }
  }
}
