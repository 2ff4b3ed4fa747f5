/*
 * Defines four protocol-buffer messages on the lite runtime, plus a result enum that two of them
 * use. The messages carry a session id, a server IP and a server port, along with a type, result
 * or code field depending on the message. Each message class records which fields are present as
 * bits in bitField0_. Its Builder changes a private instance only after copyOnWrite has run.
 * writeTo and getSerializedSize emit only the fields that are present, in field-number order,
 * followed by any unknown fields kept from parsing. The runtime drives creation, merging, stream
 * parsing and the required-field check through each class's dynamicMethod switch.
 */
package com.pellerex.zoobii.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class CheckIP {
    /**
     * Never instantiated; the outer class serves only as a namespace for the nested message types,
     * interfaces and enum.
     */
    private CheckIP() {
    }

    /**
     * Leaves the registry unchanged, since none of the messages below declares an extension.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Message with three fields: 1 is a uint64 session id, 2 is a string server IP, and 3 is a
     * uint32 server port. IS_INITIALIZED treats fields 2 and 3 as required and the session id as
     * optional, so parseFrom rejects input that lacks either the IP or the port.
     */
    public static final class RequsetAppCheckIp extends GeneratedMessageLite<RequsetAppCheckIp, RequsetAppCheckIp.Builder> implements RequsetAppCheckIpOrBuilder {
        /**
         * Shared empty prototype. Every Builder starts from it, every parseFrom overload hands it
         * to the runtime, and clearServerIp reads its empty string. It is declared before the
         * static block at the end of the class so that makeImmutable runs on a non-null object.
         */
        private static final RequsetAppCheckIp DEFAULT_INSTANCE = new RequsetAppCheckIp();
        /**
         * Field numbers that match the wire tags used in MERGE_FROM_STREAM, where a tag is the
         * field number shifted left by three and OR-ed with the wire type. For example, field 2 as
         * a length-delimited string gives 2<<3|2 = 18.
         */
        public static final int SERVER_IP_FIELD_NUMBER = 2;
        public static final int SERVER_PORT_FIELD_NUMBER = 3;
        /**
         * Created lazily in the GET_PARSER case. The volatile modifier lets the unlocked first
         * null check there see a parser that another thread has fully published.
         */
        private static volatile Parser<RequsetAppCheckIp> PARSER = null;
        public static final int SESSION_ID_FIELD_NUMBER = 1;
        /**
         * Presence bits: 1 is the session id, 2 the server IP and 4 the server port. Setters OR a
         * bit in and clears AND with its complement, so -2, -3 and -5 are ~1, ~2 and ~4.
         */
        private int bitField0_;
        /**
         * Tri-state cache of the required-field check: -1 means not yet computed, 0 means a
         * required field is missing, and 1 means all are present. It is written only when the
         * caller passes true for shouldMemoize.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Values stay in these fields whether or not their presence bit is set. Getters return
         * them as they are, so an absent port reads as 0 and an absent IP as "".
         */
        private int serverPort_;
        private long sessionId_;
        private String serverIp_ = "";

        /**
         * Mutable view over a private message instance. Reads delegate straight to that instance.
         * Every setter and clearer first calls copyOnWrite, so a message already handed out by
         * build() is copied instead of being changed under its holder.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RequsetAppCheckIp, Builder> implements RequsetAppCheckIpOrBuilder {

            /**
             * The base builder uses the prototype to obtain a fresh mutable instance with no
             * fields present.
             */
            private Builder() {
                super(RequsetAppCheckIp.DEFAULT_INSTANCE);
            }

            /**
             * Reads go to the builder's current instance without copying, so they reflect every
             * earlier set or clear made through this builder.
             */
            public boolean hasSessionId() {
                return ((RequsetAppCheckIp) this.instance).hasSessionId();
            }

            public long getSessionId() {
                return ((RequsetAppCheckIp) this.instance).getSessionId();
            }

            /**
             * copyOnWrite must come before the instance setter; the reverse order would alter a
             * message that build() may already have returned.
             */
            public Builder setSessionId(long value) {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).setSessionId(value);
                return this;
            }

            /**
             * Removes the presence bit and restores 0, so hasSessionId then reports false and
             * writeTo omits field 1.
             */
            public Builder clearSessionId() {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).clearSessionId();
                return this;
            }

            public boolean hasServerIp() {
                return ((RequsetAppCheckIp) this.instance).hasServerIp();
            }

            /**
             * Returns the stored String; an IP that was never set reads as "".
             */
            public String getServerIp() {
                return ((RequsetAppCheckIp) this.instance).getServerIp();
            }

            /**
             * Encodes the stored String as UTF-8 on every call, so each call returns a new
             * ByteString.
             */
            public ByteString getServerIpBytes() {
                return ((RequsetAppCheckIp) this.instance).getServerIpBytes();
            }

            /**
             * A null value makes the instance setter throw NullPointerException. Because
             * copyOnWrite has already run, the builder is left on a copy whose values are
             * unchanged.
             */
            public Builder setServerIp(String value) {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).setServerIp(value);
                return this;
            }

            /**
             * Resets the IP to the prototype's empty string and clears bit 2, so a later build()
             * fails the required-field check unless the IP is set again.
             */
            public Builder clearServerIp() {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).clearServerIp();
                return this;
            }

            /**
             * Takes raw bytes and stores them as a UTF-8-decoded String. Passing null throws, just
             * as setServerIp does.
             */
            public Builder setServerIpBytes(ByteString value) {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).setServerIpBytes(value);
                return this;
            }

            public boolean hasServerPort() {
                return ((RequsetAppCheckIp) this.instance).hasServerPort();
            }

            public int getServerPort() {
                return ((RequsetAppCheckIp) this.instance).getServerPort();
            }

            /**
             * Any int is accepted, including negatives. Because the port is written as uint32, a
             * negative value takes the full five-byte varint on the wire.
             */
            public Builder setServerPort(int value) {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).setServerPort(value);
                return this;
            }

            /**
             * Clears bit 4 and zeroes the port; since the port is required, the result will not
             * pass IS_INITIALIZED until it is set again.
             */
            public Builder clearServerPort() {
                copyOnWrite();
                ((RequsetAppCheckIp) this.instance).clearServerPort();
                return this;
            }
        }

        /**
         * toBuilder creates a builder via NEW_BUILDER and merges the prototype into it. Because
         * the prototype has no presence bits set, the resulting builder starts with every field
         * absent.
         */
        public static Builder newBuilder() {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder());
        }

        /**
         * Merging copies only the fields whose presence bit is set in prototype (through the VISIT
         * case with the merge visitor), and it ORs those bits into the builder's instance.
         */
        public static Builder newBuilder(RequsetAppCheckIp prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        /**
         * Private, so instances arise only from DEFAULT_INSTANCE and the NEW_MUTABLE_INSTANCE case
         * that builders and parsers request.
         */
        private RequsetAppCheckIp() {
        }

        /**
         * Tests the presence bit rather than the value, so a session id explicitly set to 0 still
         * reports true and is still written.
         */
        public boolean hasSessionId() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getSessionId() {
            return this.sessionId_;
        }

        /**
         * Private setters are reachable from the nested Builder and from this class's own parsing,
         * not from outside callers.
         */
        private void setSessionId(long value) {
            this.bitField0_ |= 1;
            this.sessionId_ = value;
        }

        private void clearSessionId() {
            // AND with -2 (all bits but the lowest) clears only the session-id bit; for example,
            // bits 7 become 6.
            this.bitField0_ &= -2;
            this.sessionId_ = 0;
        }

        public boolean hasServerIp() {
            return (this.bitField0_ & 2) == 2;
        }

        /**
         * Returns the field as stored; parsing and both setters keep it non-null.
         */
        public String getServerIp() {
            return this.serverIp_;
        }

        public ByteString getServerIpBytes() {
            return ByteString.copyFromUtf8(this.serverIp_);
        }

        /**
         * A null value skips the assignment and falls through to NullPointerException, so neither
         * the bit nor the field changes.
         */
        private void setServerIp(String value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.serverIp_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -3 drops bit 2 only; for example, 7 becomes 5. The default instance's IP is the
         * same empty string that new instances start with.
         */
        private void clearServerIp() {
            this.bitField0_ &= -3;
            this.serverIp_ = getDefaultInstance().getServerIp();
        }

        /**
         * Decodes the bytes as UTF-8 into the String field. The bytes themselves are not kept, and
         * getServerIpBytes re-encodes the String.
         */
        private void setServerIpBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.serverIp_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        public boolean hasServerPort() {
            // Bit 4 marks the port; with bits 3 (session id and IP), this returns false.
            return (this.bitField0_ & 4) == 4;
        }

        public int getServerPort() {
            return this.serverPort_;
        }

        /**
         * The stored int is emitted as uint32 by writeTo, and computeUInt32Size sizes it as
         * unsigned.
         */
        private void setServerPort(int value) {
            this.bitField0_ |= 4;
            this.serverPort_ = value;
        }

        private void clearServerPort() {
            // AND with -5 removes bit 4; for example, 7 becomes 3.
            this.bitField0_ &= -5;
            this.serverPort_ = 0;
        }

        /**
         * Emits present fields in ascending field-number order, followed by any unknown fields
         * captured by MERGE_FROM_STREAM, so fields this class does not recognize survive a
         * parse-and-write round trip.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                // Written as uint64, so a negative long is encoded as a ten-byte varint rather
                // than being rejected.
                output.writeUInt64(1, this.sessionId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeString(2, getServerIp());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeUInt32(3, this.serverPort_);
            }
            // Appends bytes kept from unrecognized tags, exactly as parseUnknownField stored them.
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            // -1 means not yet computed. A cached size is returned without looking at the fields
            // again, and nothing in this class resets it.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                // The first present field assigns rather than adds; because size was just set to
                // 0, both forms give the same total.
                size = 0 + CodedOutputStream.computeUInt64Size(1, this.sessionId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeStringSize(2, getServerIp());
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeUInt32Size(3, this.serverPort_);
            }
            size += this.unknownFields.getSerializedSize();
            // Stores the total so that later calls, including those made while writing a length
            // prefix, skip the recomputation.
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * All overloads pass the prototype to the runtime. The runtime creates a mutable instance,
         * fills it through MERGE_FROM_STREAM, and then throws InvalidProtocolBufferException if
         * IS_INITIALIZED finds the IP or port missing.
         */
        public static RequsetAppCheckIp parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * The registry is passed through to MERGE_FROM_STREAM, whose loop reads no extensions, so
         * parsing with or without it produces the same fields.
         */
        public static RequsetAppCheckIp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RequsetAppCheckIp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RequsetAppCheckIp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as a single message, so bytes that follow this message in
         * the stream are consumed as part of it.
         */
        public static RequsetAppCheckIp parseFrom(InputStream input) throws IOException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppCheckIp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * First reads a varint length, then parses exactly that many bytes, which allows several
         * messages to sit one after another in the stream. It returns null when the stream is
         * already at its end.
         */
        public static RequsetAppCheckIp parseDelimitedFrom(InputStream input) throws IOException {
            return (RequsetAppCheckIp) parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppCheckIp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppCheckIp) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses from the stream's current position until a zero tag or a group-ending tag stops
         * the MERGE_FROM_STREAM loop.
         */
        public static RequsetAppCheckIp parseFrom(CodedInputStream input) throws IOException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppCheckIp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Single entry point that the lite runtime calls for instance creation, the required-field
         * check, builders, merging, stream parsing, the default instance and the parser. Any other
         * request throws UnsupportedOperationException.
         */
        @SuppressWarnings("incomplete-switch")
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // Fresh instance with no presence bits set and the fields at 0 and "", used as
                    // the target of building and parsing.
                    return new RequsetAppCheckIp();
                case IS_INITIALIZED:
                    // A non-null result means initialized and null means not. DEFAULT_INSTANCE
                    // serves only as that non-null marker here, and a cached verdict is returned
                    // before any field is examined.
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == (byte) 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == (byte) 0) {
                        return null;
                    }
                    // arg0 carries a Boolean from the runtime that decides whether this verdict is
                    // stored in memoizedIsInitialized.
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Both the IP (bit 2) and the port (bit 4) must be present. For example, bits
                    // 3 (session id and IP, no port) reach the else branch and return null.
                    if (!hasServerIp()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 0;
                        }
                        return null;
                    } else if (hasServerPort()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 1;
                        }
                        return DEFAULT_INSTANCE;
                    } else {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 0;
                        }
                        return null;
                    }
                // The 3.5.1 runtime asks for the memo before IS_INITIALIZED.
                case GET_MEMOIZED_IS_INITIALIZED:
                    // Returns the raw tri-state byte (-1, 0 or 1), boxed, without running the
                    // check.
                    return this.memoizedIsInitialized;
                // Neither request changes any state here; memoizedIsInitialized is written only by
                // IS_INITIALIZED above.
                case SET_MEMOIZED_IS_INITIALIZED:
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    // Each call returns a new builder over a new mutable instance, which is what
                    // toBuilder and newBuilder rely on.
                    return new Builder();
                // Walks each field through the visitor. With the merge visitor, a field takes
                // other's value whenever other has it set and otherwise keeps its own; for
                // example, this with port 1 (bits 4) merged with other with session id 9 (bits 1)
                // ends with session id 9, port 1 and bits 5.
                case VISIT:
                    Visitor visitor = (Visitor) arg0;
                    RequsetAppCheckIp other = (RequsetAppCheckIp) arg1;
                    this.sessionId_ = visitor.visitLong(hasSessionId(), this.sessionId_, other.hasSessionId(), other.sessionId_);
                    this.serverIp_ = visitor.visitString(hasServerIp(), this.serverIp_, other.hasServerIp(), other.serverIp_);
                    this.serverPort_ = visitor.visitInt(hasServerPort(), this.serverPort_, other.hasServerPort(), other.serverPort_);
                    // Presence bits are OR-ed only for the merge visitor, so any other visitor
                    // leaves this instance's bits unchanged.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                // Reads tag after tag until the input ends or a group-ending tag is met. A field
                // that occurs more than once keeps its last value. Tags 8, 18 and 24 are fields 1,
                // 2 and 3 with the varint, length-delimited and varint wire types.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag returns 0 at the end of the input, which the first case
                            // below turns into the loop's exit.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // The bit is set before the read; if readUInt64 throws, the
                                    // exception leaves through the catch blocks below.
                                    this.bitField0_ |= 1;
                                    this.sessionId_ = input.readUInt64();
                                    break;
                                case 18:
                                    // The string is read before the bit is set, so a truncated
                                    // string throws without marking the IP present.
                                    String s = input.readString();
                                    this.bitField0_ |= 2;
                                    this.serverIp_ = s;
                                    break;
                                case 24:
                                    this.bitField0_ |= 4;
                                    this.serverPort_ = input.readUInt32();
                                    break;
                                // parseUnknownField stores the tag and its value in unknownFields
                                // for writeTo to re-emit. It returns false only for a group-ending
                                // tag, which stops the loop instead of being kept.
                                default:
                                    if (parseUnknownField(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the parse error in a RuntimeException with this partly filled
                            // instance attached, because dynamicMethod cannot throw checked
                            // exceptions; the runtime's parse path unwraps it back into
                            // InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // An I/O failure is first turned into an
                            // InvalidProtocolBufferException with the same message, so callers see
                            // a single exception type for both cases.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                case GET_DEFAULT_INSTANCE:
                    // Also reached when the stream loop above finishes, since that case has no
                    // return of its own.
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // Double-checked creation: the second null check inside the lock stops a
                    // thread that waited on the lock from replacing a parser that another thread
                    // has just stored.
                    if (PARSER == null) {
                        synchronized (RequsetAppCheckIp.class) {
                            if (PARSER == null) {
                                // The parser creates messages from the prototype, so it shares the
                                // same MERGE_FROM_STREAM path and required-field check as the
                                // static parseFrom methods.
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    // Reached only for a request that matches none of the cases above.
                    throw new UnsupportedOperationException();
            }
        }

        static {
            // Runs once at class initialization, after DEFAULT_INSTANCE has been built above, so
            // the shared prototype is marked immutable before any builder or parser can touch it.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * The shared prototype, with every field absent; hasServerIp and hasServerPort on it
         * return false.
         */
        public static RequsetAppCheckIp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * getParserForType asks dynamicMethod for GET_PARSER, so this returns the lazily created,
         * shared parser.
         */
        public static Parser<RequsetAppCheckIp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only accessors implemented both by the message and by its Builder, so code that only
     * reads fields can accept either one.
     */
    public interface RequsetAppCheckIpOrBuilder extends MessageLiteOrBuilder {
        String getServerIp();

        ByteString getServerIpBytes();

        int getServerPort();

        long getSessionId();

        boolean hasServerIp();

        boolean hasServerPort();

        boolean hasSessionId();
    }

    /**
     * Message with five fields: 1 is a RequestCheckResult enum, 2 a uint32 code, 3 a uint64
     * session id, 4 a string server IP and 5 a string server port. IS_INITIALIZED requires result
     * and code, and parseFrom fails without them.
     */
    public static final class ResponseAppCheckIp extends GeneratedMessageLite<ResponseAppCheckIp, ResponseAppCheckIp.Builder> implements ResponseAppCheckIpOrBuilder {
        /**
         * Field-number constants. The string fields give tags 4<<3|2 = 34 and 5<<3|2 = 42 in
         * MERGE_FROM_STREAM, and the varint fields give 8, 16 and 24.
         */
        public static final int CODE_FIELD_NUMBER = 2;
        private static final ResponseAppCheckIp DEFAULT_INSTANCE = new ResponseAppCheckIp();
        /**
         * Created lazily under a lock in GET_PARSER; being volatile makes the unlocked first check
         * safe to read.
         */
        private static volatile Parser<ResponseAppCheckIp> PARSER = null;
        public static final int RESULT_FIELD_NUMBER = 1;
        public static final int SERVER_IP_FIELD_NUMBER = 4;
        public static final int SERVER_PORT_FIELD_NUMBER = 5;
        public static final int SESSION_ID_FIELD_NUMBER = 3;
        /**
         * Presence bits: 1 result, 2 code, 4 session id, 8 server IP, 16 server port.
         */
        private int bitField0_;
        private int code_;
        private byte memoizedIsInitialized = -1;
        /**
         * Holds the enum's wire number rather than the enum object; getResult maps it back through
         * forNumber.
         */
        private int result_;
        private long sessionId_;
        private String serverIp_ = "";
        /**
         * Unlike the int ports in the other messages, this port is a String and goes on the wire
         * as a length-delimited string under field 5.
         */
        private String serverPort_ = "";

        /**
         * Builder over a private instance: reads pass through directly, and every mutation runs
         * copyOnWrite first so a built message is never changed afterward.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ResponseAppCheckIp, Builder> implements ResponseAppCheckIpOrBuilder {

            /**
             * The base builder uses the prototype to obtain a mutable instance with no fields
             * present.
             */
            private Builder() {
                super(ResponseAppCheckIp.DEFAULT_INSTANCE);
            }

            public boolean hasResult() {
                return ((ResponseAppCheckIp) this.instance).hasResult();
            }

            /**
             * Goes through the instance's getResult, so an unset result reads as
             * E_REQUEST_OK_CHECK here too.
             */
            public RequestCheckResult getResult() {
                return ((ResponseAppCheckIp) this.instance).getResult();
            }

            /**
             * A null enum makes the instance throw NullPointerException after copyOnWrite has
             * already run, and the result stays as it was.
             */
            public Builder setResult(RequestCheckResult value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setResult(value);
                return this;
            }

            public Builder clearResult() {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).clearResult();
                return this;
            }

            public boolean hasCode() {
                return ((ResponseAppCheckIp) this.instance).hasCode();
            }

            public int getCode() {
                return ((ResponseAppCheckIp) this.instance).getCode();
            }

            /**
             * The code is stored as an int and written as uint32, so a negative code takes five
             * bytes on the wire.
             */
            public Builder setCode(int value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setCode(value);
                return this;
            }

            /**
             * Clears bit 2; because code is required, a later build() fails until it is set again.
             */
            public Builder clearCode() {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).clearCode();
                return this;
            }

            public boolean hasSessionId() {
                return ((ResponseAppCheckIp) this.instance).hasSessionId();
            }

            public long getSessionId() {
                return ((ResponseAppCheckIp) this.instance).getSessionId();
            }

            /**
             * Stores any long, with bit 4 marking it present.
             */
            public Builder setSessionId(long value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setSessionId(value);
                return this;
            }

            public Builder clearSessionId() {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).clearSessionId();
                return this;
            }

            public boolean hasServerIp() {
                return ((ResponseAppCheckIp) this.instance).hasServerIp();
            }

            public String getServerIp() {
                return ((ResponseAppCheckIp) this.instance).getServerIp();
            }

            /**
             * Re-encodes the stored String as UTF-8 each time this is called.
             */
            public ByteString getServerIpBytes() {
                return ((ResponseAppCheckIp) this.instance).getServerIpBytes();
            }

            /**
             * Rejects null with NullPointerException, leaving the IP and bit 8 unchanged.
             */
            public Builder setServerIp(String value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setServerIp(value);
                return this;
            }

            public Builder clearServerIp() {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).clearServerIp();
                return this;
            }

            /**
             * Decodes the bytes as UTF-8 and stores the String; null throws NullPointerException.
             */
            public Builder setServerIpBytes(ByteString value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setServerIpBytes(value);
                return this;
            }

            public boolean hasServerPort() {
                return ((ResponseAppCheckIp) this.instance).hasServerPort();
            }

            /**
             * Returns the port as text; an unset port reads as "".
             */
            public String getServerPort() {
                return ((ResponseAppCheckIp) this.instance).getServerPort();
            }

            public ByteString getServerPortBytes() {
                return ((ResponseAppCheckIp) this.instance).getServerPortBytes();
            }

            /**
             * Accepts any non-null String. The port is not checked to be numeric before it is
             * stored and written.
             */
            public Builder setServerPort(String value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setServerPort(value);
                return this;
            }

            /**
             * Resets the port to the prototype's empty string and clears bit 16.
             */
            public Builder clearServerPort() {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).clearServerPort();
                return this;
            }

            /**
             * Decodes the bytes as UTF-8 into the port String; null throws NullPointerException.
             */
            public Builder setServerPortBytes(ByteString value) {
                copyOnWrite();
                ((ResponseAppCheckIp) this.instance).setServerPortBytes(value);
                return this;
            }
        }

        /**
         * The new builder starts from the prototype, so every field is absent.
         */
        public static Builder newBuilder() {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder());
        }

        /**
         * Copies only the prototype's present fields and ORs its presence bits into the new
         * builder.
         */
        public static Builder newBuilder(ResponseAppCheckIp prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        /**
         * Private; instances come only from DEFAULT_INSTANCE and NEW_MUTABLE_INSTANCE.
         */
        private ResponseAppCheckIp() {
        }

        /**
         * The only way to tell an unset result from an explicit E_REQUEST_OK_CHECK, since both
         * read back the same from getResult.
         */
        public boolean hasResult() {
            return (this.bitField0_ & 1) == 1;
        }

        /**
         * Maps the stored number back to the enum and falls back to E_REQUEST_OK_CHECK when
         * forNumber returns null. For example, the initial 0 and an explicit 0 both give
         * E_REQUEST_OK_CHECK, and a stored 400 gives E_REQUEST_FAIL_CHECK.
         */
        public RequestCheckResult getResult() {
            RequestCheckResult result = RequestCheckResult.forNumber(this.result_);
            return result == null ? RequestCheckResult.E_REQUEST_OK_CHECK : result;
        }

        /**
         * Stores the enum's number; E_REQUEST_FAIL_CHECK is saved as 400. A null value skips the
         * assignment and throws.
         */
        private void setResult(RequestCheckResult value) {
            if (value != null) {
                this.bitField0_ |= 1;
                this.result_ = value.getNumber();
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -2 clears only the result bit, and the value returns to 0, which reads as
         * E_REQUEST_OK_CHECK.
         */
        private void clearResult() {
            this.bitField0_ &= -2;
            this.result_ = 0;
        }

        /**
         * Bit 2 marks the code; an explicit code of 0 still reports true.
         */
        public boolean hasCode() {
            return (this.bitField0_ & 2) == 2;
        }

        public int getCode() {
            return this.code_;
        }

        private void setCode(int value) {
            this.bitField0_ |= 2;
            this.code_ = value;
        }

        /**
         * AND with -3 drops bit 2; for example, bits 31 become 29.
         */
        private void clearCode() {
            this.bitField0_ &= -3;
            this.code_ = 0;
        }

        /**
         * Bit 4 marks the session id in this message.
         */
        public boolean hasSessionId() {
            return (this.bitField0_ & 4) == 4;
        }

        public long getSessionId() {
            return this.sessionId_;
        }

        private void setSessionId(long value) {
            this.bitField0_ |= 4;
            this.sessionId_ = value;
        }

        /**
         * AND with -5 drops bit 4; for example, bits 7 become 3.
         */
        private void clearSessionId() {
            this.bitField0_ &= -5;
            this.sessionId_ = 0;
        }

        /**
         * Bit 8 marks the server IP; the IP is optional in this message.
         */
        public boolean hasServerIp() {
            return (this.bitField0_ & 8) == 8;
        }

        public String getServerIp() {
            return this.serverIp_;
        }

        public ByteString getServerIpBytes() {
            return ByteString.copyFromUtf8(this.serverIp_);
        }

        /**
         * Null throws before anything changes; otherwise bit 8 is set and the String stored.
         */
        private void setServerIp(String value) {
            if (value != null) {
                this.bitField0_ |= 8;
                this.serverIp_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -9 drops bit 8, and the IP returns to the prototype's empty string.
         */
        private void clearServerIp() {
            this.bitField0_ &= -9;
            this.serverIp_ = getDefaultInstance().getServerIp();
        }

        /**
         * Stores the bytes decoded as UTF-8; null throws NullPointerException.
         */
        private void setServerIpBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 8;
                this.serverIp_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        /**
         * Bit 16 marks the string port.
         */
        public boolean hasServerPort() {
            return (this.bitField0_ & 16) == 16;
        }

        public String getServerPort() {
            return this.serverPort_;
        }

        /**
         * Encodes the port String as UTF-8 on every call.
         */
        public ByteString getServerPortBytes() {
            return ByteString.copyFromUtf8(this.serverPort_);
        }

        /**
         * Null throws; otherwise bit 16 is set and the text stored.
         */
        private void setServerPort(String value) {
            if (value != null) {
                this.bitField0_ |= 16;
                this.serverPort_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -17 drops bit 16, and the port returns to the prototype's empty string.
         */
        private void clearServerPort() {
            this.bitField0_ &= -17;
            this.serverPort_ = getDefaultInstance().getServerPort();
        }

        /**
         * Stores the bytes decoded as UTF-8; null throws NullPointerException.
         */
        private void setServerPortBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 16;
                this.serverPort_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        /**
         * Writes the present fields in order 1 to 5 and then any unknown fields. This includes an
         * unrecognized result number that MERGE_FROM_STREAM moved there, so that value survives a
         * round trip.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                // The enum goes out as its number; 400 takes the tag byte plus a two-byte varint,
                // three bytes in all.
                output.writeEnum(1, this.result_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeUInt32(2, this.code_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeUInt64(3, this.sessionId_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeString(4, getServerIp());
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeString(5, getServerPort());
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            // A cached size other than -1 is returned without recomputation; nothing in this class
            // resets it.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                // Sized as an enum from the stored number, the same encoding that writeTo uses.
                size = 0 + CodedOutputStream.computeEnumSize(1, this.result_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeUInt32Size(2, this.code_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeUInt64Size(3, this.sessionId_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeStringSize(4, getServerIp());
            }
            if ((this.bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeStringSize(5, getServerPort());
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every overload ends with the runtime's required-field check, so input lacking field 1 or
         * field 2 raises InvalidProtocolBufferException.
         */
        public static ResponseAppCheckIp parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        /**
         * The registry is passed along, but the stream loop reads no extensions.
         */
        public static ResponseAppCheckIp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ResponseAppCheckIp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ResponseAppCheckIp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ResponseAppCheckIp parseFrom(InputStream input) throws IOException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppCheckIp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then that many bytes; it returns null when the
         * stream is already at its end.
         */
        public static ResponseAppCheckIp parseDelimitedFrom(InputStream input) throws IOException {
            return (ResponseAppCheckIp) parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppCheckIp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppCheckIp) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses from the current position until the loop sees a zero tag or a group-ending tag.
         */
        public static ResponseAppCheckIp parseFrom(CodedInputStream input) throws IOException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppCheckIp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppCheckIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Runtime dispatch for this message: instance creation, the required-field check on result
         * and code, merging, stream parsing, the default instance and the parser.
         */
        @SuppressWarnings("incomplete-switch")
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // A mutable instance with no bits set, which builders and parsers fill.
                    return new ResponseAppCheckIp();
                case IS_INITIALIZED:
                    // A cached 1 or 0 answers immediately. Otherwise, DEFAULT_INSTANCE is returned
                    // as a non-null marker meaning initialized, and null means a required field is
                    // missing.
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == (byte) 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == (byte) 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Result (bit 1) and code (bit 2) must both be present. For example, bits 1
                    // alone fall into the else branch and return null; bits 3 return the marker.
                    if (!hasResult()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 0;
                        }
                        return null;
                    } else if (hasCode()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 1;
                        }
                        return DEFAULT_INSTANCE;
                    } else {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 0;
                        }
                        return null;
                    }
                // The 3.5.1 runtime asks for the memo before IS_INITIALIZED.
                case GET_MEMOIZED_IS_INITIALIZED:
                    // Hands back the tri-state byte without evaluating any fields.
                    return this.memoizedIsInitialized;
                // No state changes for either request; only IS_INITIALIZED writes the memo.
                case SET_MEMOIZED_IS_INITIALIZED:
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                // Visits all five fields; for a merge, each takes other's value where other has it
                // present.
                case VISIT:
                    Visitor visitor = (Visitor) arg0;
                    ResponseAppCheckIp other = (ResponseAppCheckIp) arg1;
                    // The raw enum number is visited as an int, so a merge copies it without going
                    // through forNumber.
                    this.result_ = visitor.visitInt(hasResult(), this.result_, other.hasResult(), other.result_);
                    this.code_ = visitor.visitInt(hasCode(), this.code_, other.hasCode(), other.code_);
                    this.sessionId_ = visitor.visitLong(hasSessionId(), this.sessionId_, other.hasSessionId(), other.sessionId_);
                    this.serverIp_ = visitor.visitString(hasServerIp(), this.serverIp_, other.hasServerIp(), other.serverIp_);
                    this.serverPort_ = visitor.visitString(hasServerPort(), this.serverPort_, other.hasServerPort(), other.serverPort_);
                    // Presence bits are combined only when merging; other visitors leave them as
                    // they are.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                // Reads tags until the end of input or a group-ending tag, with the last value
                // winning for repeated fields. Tags 8, 16 and 24 are varints for fields 1 to 3,
                // and 34 and 42 are strings for fields 4 and 5.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // A number that forNumber does not map, such as 7, is not
                                    // stored in result_. mergeVarintField keeps it as an unknown
                                    // field 1, so hasResult stays false, IS_INITIALIZED fails
                                    // unless a known result also arrives, and writeTo re-emits the
                                    // 7.
                                    int rawValue = input.readEnum();
                                    if (RequestCheckResult.forNumber(rawValue) != null) {
                                        this.bitField0_ |= 1;
                                        this.result_ = rawValue;
                                        break;
                                    }
                                    super.mergeVarintField(1, rawValue);
                                    break;
                                case 16:
                                    // The bit is set before reading; a failed read leaves through
                                    // the catch blocks below.
                                    this.bitField0_ |= 2;
                                    this.code_ = input.readUInt32();
                                    break;
                                case 24:
                                    this.bitField0_ |= 4;
                                    this.sessionId_ = input.readUInt64();
                                    break;
                                case 34:
                                    // Both string fields are read before their bits are set, so
                                    // truncated input never marks them present.
                                    String s = input.readString();
                                    this.bitField0_ |= 8;
                                    this.serverIp_ = s;
                                    break;
                                case 42:
                                    String s2 = input.readString();
                                    this.bitField0_ |= 16;
                                    this.serverPort_ = s2;
                                    break;
                                // Unrecognized tags are kept in unknownFields; only a group-ending
                                // tag makes parseUnknownField return false and stop the loop.
                                default:
                                    if (parseUnknownField(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Carries the partly filled instance inside a RuntimeException, since
                            // dynamicMethod cannot throw checked exceptions; the runtime unwraps
                            // it into InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Turns an I/O failure into InvalidProtocolBufferException with the
                            // same message before wrapping it.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                case GET_DEFAULT_INSTANCE:
                    // Reached as well when the stream loop above ends.
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // The second null check under the class lock stops a late thread from
                    // replacing a parser that has already been stored.
                    if (PARSER == null) {
                        synchronized (ResponseAppCheckIp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    // Any request not matched above ends up here.
                    throw new UnsupportedOperationException();
            }
        }

        static {
            // Marks the shared prototype immutable once, at class initialization, after it has
            // been constructed above.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Shared prototype with no fields present; getResult on it still reads E_REQUEST_OK_CHECK.
         */
        public static ResponseAppCheckIp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Resolves to the lazily created parser through GET_PARSER.
         */
        public static Parser<ResponseAppCheckIp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read accessors shared by the message and its Builder, so read-only code can accept either.
     */
    public interface ResponseAppCheckIpOrBuilder extends MessageLiteOrBuilder {
        int getCode();

        RequestCheckResult getResult();

        String getServerIp();

        ByteString getServerIpBytes();

        String getServerPort();

        ByteString getServerPortBytes();

        long getSessionId();

        boolean hasCode();

        boolean hasResult();

        boolean hasServerIp();

        boolean hasServerPort();

        boolean hasSessionId();
    }

    /**
     * Message with two fields: 1 is a uint32 type and 2 a uint64 session id. IS_INITIALIZED
     * requires only the type, so parseFrom accepts input without a session id.
     */
    public static final class RequsetAppGetValidIp extends GeneratedMessageLite<RequsetAppGetValidIp, RequsetAppGetValidIp.Builder> implements RequsetAppGetValidIpOrBuilder {
        private static final RequsetAppGetValidIp DEFAULT_INSTANCE = new RequsetAppGetValidIp();
        /**
         * Filled on the first GET_PARSER request; volatile so that the unlocked check can see a
         * parser another thread has published.
         */
        private static volatile Parser<RequsetAppGetValidIp> PARSER = null;
        /**
         * Note that here the session id is field 2 (tag 16) and the type is field 1 (tag 8), the
         * reverse of the order in which the fields are declared.
         */
        public static final int SESSION_ID_FIELD_NUMBER = 2;
        public static final int TYPE_FIELD_NUMBER = 1;
        /**
         * Presence bits: 1 type, 2 session id.
         */
        private int bitField0_;
        private byte memoizedIsInitialized = -1;
        private long sessionId_;
        private int type_;

        /**
         * Builder whose setters run copyOnWrite before changing its private instance, so a message
         * from build() stays unchanged.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RequsetAppGetValidIp, Builder> implements RequsetAppGetValidIpOrBuilder {

            /**
             * Starts from a mutable instance obtained through the prototype, with nothing set.
             */
            private Builder() {
                super(RequsetAppGetValidIp.DEFAULT_INSTANCE);
            }

            public boolean hasType() {
                return ((RequsetAppGetValidIp) this.instance).hasType();
            }

            /**
             * Reads the current instance's type, which is 0 when it is absent.
             */
            public int getType() {
                return ((RequsetAppGetValidIp) this.instance).getType();
            }

            /**
             * Any int is accepted; a negative type is written as a five-byte uint32 varint.
             */
            public Builder setType(int value) {
                copyOnWrite();
                ((RequsetAppGetValidIp) this.instance).setType(value);
                return this;
            }

            /**
             * Clears bit 1; since the type is required, the result fails IS_INITIALIZED until it
             * is set again.
             */
            public Builder clearType() {
                copyOnWrite();
                ((RequsetAppGetValidIp) this.instance).clearType();
                return this;
            }

            public boolean hasSessionId() {
                return ((RequsetAppGetValidIp) this.instance).hasSessionId();
            }

            public long getSessionId() {
                return ((RequsetAppGetValidIp) this.instance).getSessionId();
            }

            /**
             * Session id is optional; setting it adds bit 2 and field 2 to the output.
             */
            public Builder setSessionId(long value) {
                copyOnWrite();
                ((RequsetAppGetValidIp) this.instance).setSessionId(value);
                return this;
            }

            /**
             * Clears bit 2 and zeroes the value; the message stays valid without it.
             */
            public Builder clearSessionId() {
                copyOnWrite();
                ((RequsetAppGetValidIp) this.instance).clearSessionId();
                return this;
            }
        }

        /**
         * Yields a builder with both fields absent.
         */
        public static Builder newBuilder() {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder());
        }

        /**
         * Copies the prototype's present fields and ORs in its presence bits.
         */
        public static Builder newBuilder(RequsetAppGetValidIp prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        /**
         * Private; instances come only from DEFAULT_INSTANCE and NEW_MUTABLE_INSTANCE.
         */
        private RequsetAppGetValidIp() {
        }

        /**
         * Tests bit 1, so a type explicitly set to 0 is present and gets written.
         */
        public boolean hasType() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getType() {
            return this.type_;
        }

        /**
         * Sets the bit and stores the value; there is no range check.
         */
        private void setType(int value) {
            this.bitField0_ |= 1;
            this.type_ = value;
        }

        /**
         * AND with -2 drops only bit 1; for example, bits 3 become 2.
         */
        private void clearType() {
            this.bitField0_ &= -2;
            this.type_ = 0;
        }

        /**
         * Bit 2 marks the session id in this message.
         */
        public boolean hasSessionId() {
            return (this.bitField0_ & 2) == 2;
        }

        public long getSessionId() {
            return this.sessionId_;
        }

        /**
         * Stores any long; writeTo emits it as uint64.
         */
        private void setSessionId(long value) {
            this.bitField0_ |= 2;
            this.sessionId_ = value;
        }

        /**
         * AND with -3 drops only bit 2; for example, bits 3 become 1.
         */
        private void clearSessionId() {
            this.bitField0_ &= -3;
            this.sessionId_ = 0;
        }

        /**
         * Writes field 1 and then field 2, each only if present, and then any unknown fields kept
         * from parsing.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeUInt32(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeUInt64(2, this.sessionId_);
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * For example, type 1 and session id 300 give 2 bytes (tag and one-byte varint) plus 3
         * bytes (tag and two-byte varint), 5 in total; the result is cached in
         * memoizedSerializedSize.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeUInt32Size(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeUInt64Size(2, this.sessionId_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * All overloads parse through MERGE_FROM_STREAM and then throw
         * InvalidProtocolBufferException if the type is missing.
         */
        public static RequsetAppGetValidIp parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RequsetAppGetValidIp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RequsetAppGetValidIp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RequsetAppGetValidIp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RequsetAppGetValidIp parseFrom(InputStream input) throws IOException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppGetValidIp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length, then one message of that length; returns null when the stream is
         * already at its end.
         */
        public static RequsetAppGetValidIp parseDelimitedFrom(InputStream input) throws IOException {
            return (RequsetAppGetValidIp) parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppGetValidIp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppGetValidIp) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the stream's position until a zero tag or a group-ending tag.
         */
        public static RequsetAppGetValidIp parseFrom(CodedInputStream input) throws IOException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RequsetAppGetValidIp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RequsetAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Runtime dispatch for this message. Its required-field check looks only at the type, so
         * the session id never affects validity.
         */
        @SuppressWarnings("incomplete-switch")
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // Fresh instance with both fields absent.
                    return new RequsetAppGetValidIp();
                case IS_INITIALIZED:
                    // A cached verdict answers without looking at the fields; non-null means
                    // initialized.
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == (byte) 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == (byte) 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Only bit 1 decides the result. For example, bits 2 (session id alone) return
                    // null; bits 1 or 3 return the marker.
                    if (hasType()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 1;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = (byte) 0;
                    }
                    return null;
                // The 3.5.1 runtime asks for the memo before IS_INITIALIZED.
                case GET_MEMOIZED_IS_INITIALIZED:
                    // Returns the tri-state memo byte directly.
                    return this.memoizedIsInitialized;
                // Neither request alters any state here.
                case SET_MEMOIZED_IS_INITIALIZED:
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    // A new builder over a new mutable instance on every call.
                    return new Builder();
                case VISIT:
                    Visitor visitor = (Visitor) arg0;
                    RequsetAppGetValidIp other = (RequsetAppGetValidIp) arg1;
                    // With the merge visitor, each field takes other's value when other has it
                    // set; otherwise the field is unchanged.
                    this.type_ = visitor.visitInt(hasType(), this.type_, other.hasType(), other.type_);
                    this.sessionId_ = visitor.visitLong(hasSessionId(), this.sessionId_, other.hasSessionId(), other.sessionId_);
                    // Only merges OR in other's presence bits.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                // Reads tags until the end of input or a group-ending tag; tag 8 is field 1 and
                // tag 16 field 2, both varints.
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // The bit is set before readUInt32 runs; a failed read exits
                                    // through the catch blocks.
                                    this.bitField0_ |= 1;
                                    this.type_ = input.readUInt32();
                                    break;
                                case 16:
                                    this.bitField0_ |= 2;
                                    this.sessionId_ = input.readUInt64();
                                    break;
                                // Unknown tags go to unknownFields for re-emission; a group-ending
                                // tag stops the loop.
                                default:
                                    if (parseUnknownField(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the error together with the partly filled instance so that the
                            // runtime can unwrap it into InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // I/O errors become InvalidProtocolBufferException with the same
                            // message before wrapping.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                case GET_DEFAULT_INSTANCE:
                    // Also reached after the stream loop above ends.
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // The second null check under the lock stops a waiting thread from replacing a
                    // parser that has already been created.
                    if (PARSER == null) {
                        synchronized (RequsetAppGetValidIp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    // Reached only for requests none of the cases handle.
                    throw new UnsupportedOperationException();
            }
        }

        static {
            // Marks the shared prototype immutable once, after it has been created above.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Shared instance with type and session id both absent.
         */
        public static RequsetAppGetValidIp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Resolves to the lazily created parser through GET_PARSER.
         */
        public static Parser<RequsetAppGetValidIp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read accessors implemented by both the message and its Builder.
     */
    public interface RequsetAppGetValidIpOrBuilder extends MessageLiteOrBuilder {
        long getSessionId();

        int getType();

        boolean hasSessionId();

        boolean hasType();
    }

    /**
     * Message with four fields: 1 is a RequestCheckResult enum, 2 a string server IP, 3 a uint32
     * server port and 4 a uint64 session id. IS_INITIALIZED requires only the result.
     */
    public static final class ResponseAppGetValidIp extends GeneratedMessageLite<ResponseAppGetValidIp, ResponseAppGetValidIp.Builder> implements ResponseAppGetValidIpOrBuilder {
        private static final ResponseAppGetValidIp DEFAULT_INSTANCE = new ResponseAppGetValidIp();
        /**
         * Lazily set in GET_PARSER; volatile so that the unlocked first check can see a published
         * parser.
         */
        private static volatile Parser<ResponseAppGetValidIp> PARSER = null;
        /**
         * Wire tags in MERGE_FROM_STREAM follow from these numbers: 8, 18, 24 and 32.
         */
        public static final int RESULT_FIELD_NUMBER = 1;
        public static final int SERVER_IP_FIELD_NUMBER = 2;
        public static final int SERVER_PORT_FIELD_NUMBER = 3;
        public static final int SESSION_ID_FIELD_NUMBER = 4;
        /**
         * Presence bits: 1 result, 2 server IP, 4 server port, 8 session id.
         */
        private int bitField0_;
        private byte memoizedIsInitialized = -1;
        /**
         * Holds the enum number; getResult maps it back and falls back to E_REQUEST_OK_CHECK.
         */
        private int result_;
        private int serverPort_;
        private long sessionId_;
        private String serverIp_ = "";

        /**
         * Builder that runs copyOnWrite before every change, so a message returned by build() is
         * never modified afterward.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ResponseAppGetValidIp, Builder> implements ResponseAppGetValidIpOrBuilder {

            /**
             * The base builder obtains a mutable instance through the prototype, with every field
             * absent.
             */
            private Builder() {
                super(ResponseAppGetValidIp.DEFAULT_INSTANCE);
            }

            public boolean hasResult() {
                return ((ResponseAppGetValidIp) this.instance).hasResult();
            }

            /**
             * Delegates to the instance, so an unset result reads as E_REQUEST_OK_CHECK.
             */
            public RequestCheckResult getResult() {
                return ((ResponseAppGetValidIp) this.instance).getResult();
            }

            /**
             * Null throws NullPointerException after copyOnWrite, and the result is left
             * unchanged.
             */
            public Builder setResult(RequestCheckResult value) {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).setResult(value);
                return this;
            }

            /**
             * Clears bit 1, which is the only required field, so build() then fails until a result
             * is set again.
             */
            public Builder clearResult() {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).clearResult();
                return this;
            }

            public boolean hasServerIp() {
                return ((ResponseAppGetValidIp) this.instance).hasServerIp();
            }

            public String getServerIp() {
                return ((ResponseAppGetValidIp) this.instance).getServerIp();
            }

            /**
             * Re-encodes the IP String as UTF-8 each call.
             */
            public ByteString getServerIpBytes() {
                return ((ResponseAppGetValidIp) this.instance).getServerIpBytes();
            }

            /**
             * Null throws; otherwise the IP is stored and bit 2 set.
             */
            public Builder setServerIp(String value) {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).setServerIp(value);
                return this;
            }

            public Builder clearServerIp() {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).clearServerIp();
                return this;
            }

            /**
             * Stores the bytes decoded as UTF-8; null throws.
             */
            public Builder setServerIpBytes(ByteString value) {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).setServerIpBytes(value);
                return this;
            }

            public boolean hasServerPort() {
                return ((ResponseAppGetValidIp) this.instance).hasServerPort();
            }

            public int getServerPort() {
                return ((ResponseAppGetValidIp) this.instance).getServerPort();
            }

            /**
             * Any int is accepted; negative ports are written as five-byte uint32 varints.
             */
            public Builder setServerPort(int value) {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).setServerPort(value);
                return this;
            }

            public Builder clearServerPort() {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).clearServerPort();
                return this;
            }

            public boolean hasSessionId() {
                return ((ResponseAppGetValidIp) this.instance).hasSessionId();
            }

            public long getSessionId() {
                return ((ResponseAppGetValidIp) this.instance).getSessionId();
            }

            /**
             * Optional field; setting it adds bit 8 and field 4 to the output.
             */
            public Builder setSessionId(long value) {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).setSessionId(value);
                return this;
            }

            public Builder clearSessionId() {
                copyOnWrite();
                ((ResponseAppGetValidIp) this.instance).clearSessionId();
                return this;
            }
        }

        /**
         * Returns a builder with all four fields absent.
         */
        public static Builder newBuilder() {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder());
        }

        /**
         * Copies only the prototype's present fields and ORs in its presence bits.
         */
        public static Builder newBuilder(ResponseAppGetValidIp prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }

        /**
         * Private; creation goes through DEFAULT_INSTANCE or NEW_MUTABLE_INSTANCE.
         */
        private ResponseAppGetValidIp() {
        }

        /**
         * Distinguishes an explicit E_REQUEST_OK_CHECK from an unset result, which getResult
         * reports identically.
         */
        public boolean hasResult() {
            return (this.bitField0_ & 1) == 1;
        }

        /**
         * A number that forNumber does not map reads as E_REQUEST_OK_CHECK, and so does the
         * initial 0.
         */
        public RequestCheckResult getResult() {
            RequestCheckResult result = RequestCheckResult.forNumber(this.result_);
            return result == null ? RequestCheckResult.E_REQUEST_OK_CHECK : result;
        }

        /**
         * Stores the enum's number, for example 400 for E_REQUEST_FAIL_CHECK; null throws.
         */
        private void setResult(RequestCheckResult value) {
            if (value != null) {
                this.bitField0_ |= 1;
                this.result_ = value.getNumber();
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -2 drops bit 1, and the number returns to 0.
         */
        private void clearResult() {
            this.bitField0_ &= -2;
            this.result_ = 0;
        }

        /**
         * Bit 2 marks the server IP.
         */
        public boolean hasServerIp() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getServerIp() {
            return this.serverIp_;
        }

        public ByteString getServerIpBytes() {
            return ByteString.copyFromUtf8(this.serverIp_);
        }

        /**
         * Null throws before any change; otherwise the IP is stored and bit 2 set.
         */
        private void setServerIp(String value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.serverIp_ = value;
                return;
            }
            throw new NullPointerException();
        }

        /**
         * AND with -3 drops bit 2, and the IP returns to the prototype's empty string.
         */
        private void clearServerIp() {
            this.bitField0_ &= -3;
            this.serverIp_ = getDefaultInstance().getServerIp();
        }

        /**
         * Stores the bytes decoded as UTF-8; null throws NullPointerException.
         */
        private void setServerIpBytes(ByteString value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.serverIp_ = value.toStringUtf8();
                return;
            }
            throw new NullPointerException();
        }

        /**
         * Bit 4 marks the server port.
         */
        public boolean hasServerPort() {
            return (this.bitField0_ & 4) == 4;
        }

        public int getServerPort() {
            return this.serverPort_;
        }

        /**
         * Stored as an int and emitted as uint32 by writeTo.
         */
        private void setServerPort(int value) {
            this.bitField0_ |= 4;
            this.serverPort_ = value;
        }

        /**
         * AND with -5 drops bit 4; for example, bits 15 become 11.
         */
        private void clearServerPort() {
            this.bitField0_ &= -5;
            this.serverPort_ = 0;
        }

        /**
         * Bit 8 marks the session id, which is field 4 in this message.
         */
        public boolean hasSessionId() {
            return (this.bitField0_ & 8) == 8;
        }

        public long getSessionId() {
            return this.sessionId_;
        }

        /**
         * Stores any long; it goes out as uint64.
         */
        private void setSessionId(long value) {
            this.bitField0_ |= 8;
            this.sessionId_ = value;
        }

        /**
         * AND with -9 drops bit 8; for example, bits 15 become 7.
         */
        private void clearSessionId() {
            this.bitField0_ &= -9;
            this.sessionId_ = 0;
        }

        /**
         * Writes the present fields in order 1 to 4 and then the unknown fields, including any
         * result number that parsing could not map.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.result_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeString(2, getServerIp());
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeUInt32(3, this.serverPort_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeUInt64(4, this.sessionId_);
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Presence rather than value decides what is counted. For example, a result explicitly set
         * to E_REQUEST_OK_CHECK (0) and nothing else still costs 2 bytes, a tag byte plus a
         * one-byte varint 0.
         */
        public int getSerializedSize() {
            // Returns the cached size unless it is -1; nothing in this class resets the cache.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeEnumSize(1, this.result_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeStringSize(2, getServerIp());
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeUInt32Size(3, this.serverPort_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeUInt64Size(4, this.sessionId_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Every overload runs the required-field check afterward, so input without field 1 fails
         * with InvalidProtocolBufferException.
         */
        public static ResponseAppGetValidIp parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ResponseAppGetValidIp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ResponseAppGetValidIp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ResponseAppGetValidIp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ResponseAppGetValidIp parseFrom(InputStream input) throws IOException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppGetValidIp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed message; returns null when the stream is already at its end.
         */
        public static ResponseAppGetValidIp parseDelimitedFrom(InputStream input) throws IOException {
            return (ResponseAppGetValidIp) parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppGetValidIp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppGetValidIp) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the current position until a zero tag or a group-ending tag.
         */
        public static ResponseAppGetValidIp parseFrom(CodedInputStream input) throws IOException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ResponseAppGetValidIp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ResponseAppGetValidIp) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Runtime dispatch for this message; its required-field check looks only at the result.
         */
        @SuppressWarnings("incomplete-switch")
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    // Fresh instance with all fields absent, filled by builders and parsers.
                    return new ResponseAppGetValidIp();
                case IS_INITIALIZED:
                    // A cached verdict answers first; non-null means initialized.
                    byte isInitialized = this.memoizedIsInitialized;
                    if (isInitialized == (byte) 1) {
                        return DEFAULT_INSTANCE;
                    }
                    if (isInitialized == (byte) 0) {
                        return null;
                    }
                    boolean shouldMemoize = ((Boolean) arg0).booleanValue();
                    // Only bit 1 matters. For example, bits 14 (IP, port and session id without a
                    // result) return null.
                    if (hasResult()) {
                        if (shouldMemoize) {
                            this.memoizedIsInitialized = (byte) 1;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    if (shouldMemoize) {
                        this.memoizedIsInitialized = (byte) 0;
                    }
                    return null;
                // The 3.5.1 runtime asks for the memo before IS_INITIALIZED.
                case GET_MEMOIZED_IS_INITIALIZED:
                    // Returns the tri-state memo byte without evaluating any fields.
                    return this.memoizedIsInitialized;
                // Neither request changes state here.
                case SET_MEMOIZED_IS_INITIALIZED:
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    // A new builder over a new mutable instance on each call.
                    return new Builder();
                case VISIT:
                    Visitor visitor = (Visitor) arg0;
                    ResponseAppGetValidIp other = (ResponseAppGetValidIp) arg1;
                    // Visits the raw result number as an int; a merge copies it from other only
                    // when other has it present.
                    this.result_ = visitor.visitInt(hasResult(), this.result_, other.hasResult(), other.result_);
                    this.serverIp_ = visitor.visitString(hasServerIp(), this.serverIp_, other.hasServerIp(), other.serverIp_);
                    this.serverPort_ = visitor.visitInt(hasServerPort(), this.serverPort_, other.hasServerPort(), other.serverPort_);
                    this.sessionId_ = visitor.visitLong(hasSessionId(), this.sessionId_, other.hasSessionId(), other.sessionId_);
                    // Presence bits are merged only for the merge visitor.
                    if (visitor == MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                // Reads tags until the end of input or a group-ending tag. Tag 8 is the enum, 18
                // the IP string, 24 the port varint and 32 the session id varint (4<<3|0).
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // An unmapped number is kept as unknown field 1 through
                                    // mergeVarintField rather than stored in result_. hasResult
                                    // therefore stays false and parseFrom fails, unless a known
                                    // result also appears.
                                    int rawValue = input.readEnum();
                                    if (RequestCheckResult.forNumber(rawValue) != null) {
                                        this.bitField0_ |= 1;
                                        this.result_ = rawValue;
                                        break;
                                    }
                                    super.mergeVarintField(1, rawValue);
                                    break;
                                case 18:
                                    // The string is read first, so a truncated IP never sets bit
                                    // 2.
                                    String s = input.readString();
                                    this.bitField0_ |= 2;
                                    this.serverIp_ = s;
                                    break;
                                case 24:
                                    // Bit set before the read; a failure exits through the catch
                                    // blocks.
                                    this.bitField0_ |= 4;
                                    this.serverPort_ = input.readUInt32();
                                    break;
                                case 32:
                                    this.bitField0_ |= 8;
                                    this.sessionId_ = input.readUInt64();
                                    break;
                                // Unrecognized tags are kept for writeTo to re-emit; a
                                // group-ending tag ends the loop instead.
                                default:
                                    if (parseUnknownField(tag, input)) {
                                        break;
                                    }
                                    done = true;
                                    break;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Wraps the error with the partial instance so that the runtime can
                            // unwrap it into InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Converts I/O failures into InvalidProtocolBufferException with the
                            // same message before wrapping.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    // fall through
                case GET_DEFAULT_INSTANCE:
                    // Also the landing point after the stream loop above ends.
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    // The second null check under the lock stops a thread that waited from
                    // replacing a parser that has already been stored.
                    if (PARSER == null) {
                        synchronized (ResponseAppGetValidIp.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    // Reached only for requests not handled above.
                    throw new UnsupportedOperationException();
            }
        }

        static {
            // Marks the shared prototype immutable once, after it has been constructed above.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Shared instance with every field absent; getResult on it reads E_REQUEST_OK_CHECK.
         */
        public static ResponseAppGetValidIp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Resolves through GET_PARSER to the lazily created parser.
         */
        public static Parser<ResponseAppGetValidIp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read accessors implemented by both the message and its Builder.
     */
    public interface ResponseAppGetValidIpOrBuilder extends MessageLiteOrBuilder {
        RequestCheckResult getResult();

        String getServerIp();

        ByteString getServerIpBytes();

        int getServerPort();

        long getSessionId();

        boolean hasResult();

        boolean hasServerIp();

        boolean hasServerPort();

        boolean hasSessionId();
    }

    /**
     * Result codes used by the two response messages, each tied to a wire number through getNumber
     * and forNumber. The runtime reaches that mapping through internalGetValueMap.
     */
    public enum RequestCheckResult implements Internal.EnumLite {
        E_REQUEST_OK_CHECK(0),
        /**
         * Referring to E_REQUEST_FAIL_CHECK_VALUE before its declaration compiles, because it is a
         * static final int with a constant initializer and Java inlines it. A non-constant static
         * would still read its default there.
         */
        E_REQUEST_FAIL_CHECK(RequestCheckResult.E_REQUEST_FAIL_CHECK_VALUE);
        
        public static final int E_REQUEST_FAIL_CHECK_VALUE = 400;
        public static final int E_REQUEST_OK_CHECK_VALUE = 0;
        /**
         * Assigned in the static block below; it is used by the runtime, not by the parsing code
         * above, which calls forNumber directly.
         */
        private static final Internal.EnumLiteMap<RequestCheckResult> internalValueMap;
        private final int value;

        static {
            // Anonymous mapping that only forwards to forNumber, so both lookups agree on which
            // numbers are known.
            internalValueMap = new Internal.EnumLiteMap<RequestCheckResult>() {
                public RequestCheckResult findValueByNumber(int number) {
                    return RequestCheckResult.forNumber(number);
                }
            };
        }

        /**
         * Returns the wire number given to the constructor: 0 or 400.
         */
        public final int getNumber() {
            return this.value;
        }

        /**
         * Kept for callers that use the old name; it forwards to forNumber and returns null for
         * unknown numbers.
         */
        @Deprecated
        public static RequestCheckResult valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 0 and 400, for example 1 or 401. The parsing code
         * above treats that null as an unknown value and keeps the number in the unknown fields.
         */
        public static RequestCheckResult forNumber(int value) {
            switch (value) {
                case 0:
                    return E_REQUEST_OK_CHECK;
                case E_REQUEST_FAIL_CHECK_VALUE:
                    return E_REQUEST_FAIL_CHECK;
                default:
                    return null;
            }
        }

        /**
         * Exposes the lookup object built in the static block.
         */
        public static Internal.EnumLiteMap<RequestCheckResult> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Each constant stores its wire number here; the value never changes afterward.
         */
        private RequestCheckResult(int value) {
            this.value = value;
        }
    }
}
