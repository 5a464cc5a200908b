/*
 * Parses, builds, combines and serializes qualified Ruby names split on "::", with an optional
 * trailing ".method" part. Builder.fromString turns a string into either a constant name or a
 * method name, and create, concat and forceConcat build new names from existing ones. Alongside
 * its parts, each name keeps a parallel byte array of "colors" that records which source segment
 * each part came from. INVALID is a shared singleton that the builders and serializers check by
 * identity, so code must compare against that exact instance.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TByteArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FQN {

  /**
   * Empty sentinel returned for unparsable or missing input, and passed through unchanged by
   * forceConcat.
   */
  FQN INVALID = new ConstantFQN(Collections.emptyList(), new byte[0], false);

  @NotNull
  String getFullPath();

  @NotNull
  String getShortName();

  boolean isToplevel();

  boolean processNestingResolution(@NotNull Processor<FQN> action);

  @NotNull
  FQN getCallerFQN();

  @NotNull
  List<String> asList();

  @NotNull
  Stream<String> asStream();

  static boolean same(@NotNull FQN fqn, @Nullable String fqnAsString) {
    return fqn.getFullPath().equals(fqnAsString);
  }

  @NotNull
  static FQN of(@NotNull String fqn) {
    return Builder.fromString(fqn);
  }

  @NotNull
  static FQN ofNullable(@Nullable String fqn) {
    return fqn != null ? FQN.of(fqn) : INVALID;
  }

  class Builder {

    @NotNull
    public static FQN create(@NotNull List<String> fqns, boolean isToplevel) {
      // Each input string may hold several "::"-separated parts; every part of one input gets the
      // same color byte, and the next input gets the next value, so ["A::B", "C"] gives parts [A,
      // B, C] and colors [0, 0, 1].
      final List<String> splitted = new ArrayList<>(fqns.size());
      final TByteArrayList bytes = new TByteArrayList(fqns.size());
      byte currentColor = 0;
      for (String fqn : fqns) {
        for (String part : StringUtil.split(fqn, FQNBase.SYMBOL_DELIMITER)) {
          splitted.add(FQNBase.INTERNER.intern(part));
          bytes.add(currentColor);
        }
        currentColor++;
      }
      return new ConstantFQN(splitted, bytes.toNativeArray(), isToplevel);
    }

    @NotNull
    public static FQN fromString(@NotNull String fqn) {
      // A leading "::" marks the name as toplevel, and ".name" splits off a method. For example
      // "::A::B.foo" becomes the path [A, B], toplevel, with method "foo".
      if (fqn.isEmpty()) return INVALID;

      final Pair<String, Boolean> fqnAndLeading = checkLeadingDelimiter(fqn);
      if (fqnAndLeading.getFirst().isEmpty()) return INVALID;

      final Pair<String, String> fqnAndMethod = checkMethodPresence(fqnAndLeading.getFirst());
      // With a leading "::", a constant part is required, so "::foo" (no constant) and "::.foo"
      // (empty constant) both give INVALID.
      if (fqnAndLeading.getSecond() && StringUtil.isEmpty(fqnAndMethod.getFirst())) {
        Logger.getInstance(Builder.class).warn("FQN can't start with :: and have no CONSTANT: " + fqn, new Throwable());
        return INVALID;
      }

      final FQN result;
      if (fqnAndMethod.getSecond() != null) {
        if (fqnAndMethod.getFirst() != null) {
          final List<String> names = splitIncomingFQN(fqnAndMethod.getFirst());
          result = new MethodFQN(names, ConstantFQN.createSameColors(names.size()), fqnAndLeading.getSecond(), FQNBase.INTERNER.intern(fqnAndMethod.getSecond()));
        }
        else {
          // A bare method such as "foo" has no caller path, so it gets an empty path and zero
          // colors.
          result = new MethodFQN(Collections.emptyList(), ConstantFQN.createSameColors(0), fqnAndLeading.getSecond(), FQNBase.INTERNER.intern(fqnAndMethod.getSecond()));
        }
      }
      else {
        final List<String> names = splitIncomingFQN(fqnAndLeading.getFirst());
        result = new ConstantFQN(names, ConstantFQN.createSameColors(names.size()), fqnAndLeading.getSecond());
      }

      return result;
    }

    @NotNull
    public static FQN forceConcat(@NotNull FQN fqn1, @NotNull FQN fqn2) {
      if (fqn1 == INVALID) return fqn2;
      if (fqn2 == INVALID) return fqn1;

      // Parts of fqn2 are appended after fqn1, and the result keeps fqn1's toplevel flag; if fqn2
      // is a method, its short name becomes the result's method name.
      final List<String> newPath = new ArrayList<>(getRawPath(fqn1));
      newPath.addAll(getRawPath(fqn2));
      final byte[] newColors = concatColors(fqn1, fqn2);
      if (fqn2 instanceof MethodFQN) {
        return new MethodFQN(newPath, newColors, fqn1.isToplevel(), fqn2.getShortName());
      }
      return new ConstantFQN(newPath, newColors, fqn1.isToplevel());
    }

    @NotNull
    public static FQN concat(@NotNull FQN fqn1, @NotNull String fqnAsString) {
      return concat(fqn1, fromString(fqnAsString));
    }

    @NotNull
    private static Pair<String, Boolean> checkLeadingDelimiter(@NotNull String fqn) {
      // Strips exactly the two delimiter characters.
      return fqn.startsWith(FQNBase.SYMBOL_DELIMITER) ? Pair.create(fqn.substring(2), true) : Pair.create(fqn, false);
    }

    @NotNull
    private static Pair<String, String> checkMethodPresence(@NotNull String fqn) {
      assert !fqn.isEmpty();

      // The last dot splits off the method, so "A::B.foo" gives ("A::B", "foo"). With no dot, an
      // uppercase start, an inner "::" or a "$$" prefix means a constant (method null); otherwise
      // the whole string is a method with a null constant part.
      final int dotIndex = fqn.lastIndexOf(".");
      if (dotIndex != -1) {
        return Pair.create(fqn.substring(0, dotIndex), fqn.substring(dotIndex + 1));
      }
      else if (Character.isUpperCase(fqn.charAt(0)) || fqn.contains(FQNBase.SYMBOL_DELIMITER) || fqn.startsWith("$$")) {
        return Pair.create(fqn, null);
      }
      return Pair.create(null, fqn);
    }

    @NotNull
    public static FQN concat(@NotNull FQN fqn1, @NotNull FQN fqn2) {
      if (fqn1 instanceof MethodFQN) {
        Logger.getInstance(Builder.class).warn("Cannot append anything to method fqn: " + fqn1 + "+" + fqn2 + ". Check caller code.");
        return INVALID;
      }
      // A toplevel right side replaces the left one instead of being nested under it.
      return fqn2.isToplevel() ? fqn2 : forceConcat(fqn1, fqn2);
    }

    @NotNull
    private static List<String> splitIncomingFQN(@NotNull String fqnAsString) {
      return ContainerUtil.map(StringUtil.split(fqnAsString, FQNBase.SYMBOL_DELIMITER), FQNBase.INTERNER::intern);
    }

    @NotNull
    private static List<String> getRawPath(@NotNull FQN fqn) {
      // Types other than ConstantFQN add no parts.
      return fqn instanceof ConstantFQN
             ? ((ConstantFQN)fqn).getRawPath()
             : Collections.emptyList();
    }

    @NotNull
    private static byte[] concatColors(@NotNull FQN fqn1, @NotNull FQN fqn2) {
      final byte[] colors1 = ((FQNBase)fqn1).getPathColors();
      final byte[] colors2 = ((FQNBase)fqn2).getPathColors();

      final int firstLength = colors1.length;
      final byte[] result = new byte[firstLength + colors2.length];
      System.arraycopy(colors1, 0, result, 0, firstLength);
      // Colors of fqn2 are shifted past fqn1's last color so segments stay distinct: [0, 0, 1]
      // plus [0, 0] gives delta 1 and [0, 0, 1, 2, 2].
      final byte delta = firstLength == 0 ? 0 : colors1[firstLength - 1];
      for (int i = 0; i < colors2.length; i++) {
        result[firstLength + i] = (byte)(colors2[i] + 1 + delta);
      }
      return result;
    }

    @NotNull
    public static FQN appendConstant(@NotNull FQN origin, @NotNull FQN constant) {
      if (origin instanceof MethodFQN) {
        final MethodFQN methodFQN = (MethodFQN)origin;
        // For a method origin, the constant goes under the caller path and the method name is
        // re-appended after it, since concat refuses to append to a method.
        return concat(concat(methodFQN.getCallerFQN(), constant), methodFQN.getShortName());
      }

      return concat(origin, constant);
    }
  }

  class Serialization {
    /**
     * An array index is the id written to the stream, so reordering this array changes how stored
     * data is read back.
     */
    private static final FQNBase.SerializationFactory[] FACTORIES = new FQNBase.SerializationFactory[]{ConstantFQN.SerializationFactory.INSTANCE, MethodFQN.SerializationFactory.INSTANCE};
    private static final Map<FQNBase.SerializationFactory, Integer> FACTORY_TO_ID = new HashMap<>();

    static {
      for (int i = 0; i < FACTORIES.length; i++) {
        FACTORY_TO_ID.put(FACTORIES[i], i);
      }
    }

    public static void serialize(@NotNull FQN fqn, @NotNull StubOutputStream dataStream) throws IOException {
      if (fqn == INVALID) {
        // A byte of -1 marks INVALID, and deserialize maps it back to the shared singleton so
        // identity checks still hold.
        dataStream.writeByte((byte) -1);
        return;
      }

      FQNBase.SerializationFactory serializationFactory = ((FQNBase)fqn).getSerializationFactory();
      dataStream.writeByte(FACTORY_TO_ID.get(serializationFactory));
      serializationFactory.serialize(fqn, dataStream);
    }

    @NotNull
    public static FQN deserialize(@NotNull StubInputStream stream) throws IOException {
      byte id = stream.readByte();
      if (id == -1) {
        return INVALID;
      }

      // Any other id indexes FACTORIES directly, so it must be a value written by serialize.
      FQNBase.SerializationFactory factory = FACTORIES[id];
      return factory.deserialize(stream);
    }
  }

}
