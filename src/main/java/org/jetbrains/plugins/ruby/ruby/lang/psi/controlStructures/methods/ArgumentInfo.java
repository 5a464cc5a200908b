/*
 * Holds one method parameter as a name plus a kind, renders it with Ruby's parameter sigils, and
 * writes it to and reads it from stub streams. The nested Type enum classifies the kind and
 * answers whether it has a default, a keyword or a position. serialize and deSerialize share a
 * one-byte code per kind, followed by the name, so their two switches must stay in step. Equality
 * and hashing use both name and kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ArgumentInfo {
    private final StringRef myName;
    private final Type myType;

    public ArgumentInfo(@NotNull StringRef name, Type type) {
        myName = name;
        myType = type;
    }

    public ArgumentInfo(@NotNull String name, Type type) {
        this(StringRef.fromString(name), type);
    }

    public String getName() {
        return myName.getString();
    }

    public Type getType() {
        return myType;
    }

    /**
     * ARRAY, HASH and BLOCK get *, ** and &; a defaulted positional or keyword parameter gets = or
     * : plus an ellipsis, and a required keyword a trailing colon. For example, ARRAY args gives
     * *args, NAMED opts gives opts:… and SIMPLE x stays x.
     */
    public String getPresentableName() {
        final String name = myName.getString();
        if (myType == Type.ARRAY) {
            return "*" + name;
        } else if (myType == Type.HASH) {
            return "**" + name;
        } else if (myType == Type.BLOCK) {
            return "&" + name;
        } else if (myType == Type.PREDEFINED) {
            // In unit-test mode three ASCII dots replace the single ellipsis character, so test
            // output differs from what the IDE shows.
            return name + "=" +
                    (ApplicationManager.getApplication().isUnitTestMode() ? "..." : "\u2026");
        } else if (myType == Type.NAMED) {
            return name + ":" + (
                    ApplicationManager.getApplication().isUnitTestMode() ? "..." : "\u2026");
        } else if (myType == Type.KEYREQ) {
            return name + ":";
        }
        return name;
    }

    public enum Type {
        SIMPLE,
        PREDEFINED,
        BLOCK,
        ARRAY,
        HASH,
        NAMED,
        KEYREQ;  // Required keyword argument.
        @NotNull
        public Type cleanDefaultValue() {
            switch (this) {
            case PREDEFINED:
                return SIMPLE;
            case NAMED:
                return KEYREQ;
            }
            return this;
        }


        public boolean hasDefaultValue() {
            return this == NAMED || this == PREDEFINED;
        }

        /**
         * True if the argument is a keyword argument
         */
        public boolean hasName() {
            return this == NAMED || this == KEYREQ;
        }

        /** True if the argument is a positional argument
         */
        public boolean isPositional() {
            return this == SIMPLE || this == PREDEFINED;
        }

        /**
         * Every kind except SIMPLE and KEYREQ counts as optional, so BLOCK, ARRAY and HASH are
         * optional along with the two defaulted kinds.
         */
        public boolean isOptional() {
            return this != SIMPLE && this != KEYREQ;
        }
    }

    /**
     * Writes one byte for the kind, 0 for SIMPLE through 6 for KEYREQ in declaration order, then
     * the name; stored stubs depend on these codes, so changing them breaks reading data written
     * before.
     */
    public void serialize(StubOutputStream dataStream) throws IOException {
        switch (myType) {
            case SIMPLE:
                dataStream.writeByte(0);
                break;
            case PREDEFINED:
                dataStream.writeByte(1);
                break;
            case BLOCK:
                dataStream.writeByte(2);
                break;
            case ARRAY:
                dataStream.writeByte(3);
                break;
            case HASH:
                dataStream.writeByte(4);
                break;
            case NAMED:
                dataStream.writeByte(5);
                break;
            case KEYREQ:
                dataStream.writeByte(6);
                break;
        }
        dataStream.writeName(myName.getString());
    }

    public static ArgumentInfo deSerialize(StubInputStream dataStream) throws IOException {
        final ArgumentInfo.Type type;
        switch (dataStream.readByte()) {
            case 0:
                type = ArgumentInfo.Type.SIMPLE;
                break;
            case 1:
                type = ArgumentInfo.Type.PREDEFINED;
                break;
            case 2:
                type = ArgumentInfo.Type.BLOCK;
                break;
            case 3:
                type = ArgumentInfo.Type.ARRAY;
                break;
            case 4:
                type = ArgumentInfo.Type.HASH;
                break;
            case 5:
                type = ArgumentInfo.Type.NAMED;
                break;
            case 6:
                type = ArgumentInfo.Type.KEYREQ;
                break;
            default:
                // An unknown code means the stream is out of step with serialize, so reading stops
                // with an exception.
                throw new RuntimeException("Couldn't parse type");
        }
        return new ArgumentInfo(dataStream.readName(), type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a subclass instance unequal to a plain ArgumentInfo with
        // the same name and kind.
        if (o == null || !o.getClass().equals(getClass())) return false;
        ArgumentInfo that = (ArgumentInfo) o;
        if (!myName.equals(that.myName)) return false;
        //noinspection SimplifiableIfStatement
        if (myType != that.myType) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = myName.hashCode();
        result = 31 * result + myType.hashCode();
        return result;
    }
}
