/*
 * Pairs a message type with a context type in two sealed variants built only through the static
 * factories. An input's context is its own type. An output's context is a separate type, meant to
 * be the input type. Both constructors reject null, and output also rejects a context that is the
 * same object as the type.
 */
package com.garletia.connectivity.validation.rules;

import java.util.Objects;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract sealed class Message
        permits Message.Input, Message.Output {

    /**
     * The main message information.
     */
    protected final DWType type;

    private Message(DWType type) {
        this.type = Objects.requireNonNull(type);
    }

    public DWType getType() {
        return type;
    }

    /**
     * Input returns its own type; Output returns the type given as context.
     */
    public abstract DWType getContext();

    public static Message input(DWType type) {
        return new Input(type);
    }

    public static Message output(DWType type, DWType context) {
        // This is an identity check, so two distinct type objects that are equal still pass.
        if (type == context) {
            throw new IllegalArgumentException(
                    "Context for the output must not be the same as the main type, it should be the input type");
        }

        return new Output(type, context);
    }

    public abstract boolean isInput();

    static final class Input
            extends Message {
        private Input(DWType type) {
            super(type);
        }

        @Override
        public DWType getContext() {
            // An input is its own context, so context-variable resolution for an input looks at
            // the input type itself.
            return type;
        }

        @Override
        public boolean isInput() {
            return true;
        }

        @Override
        public String toString() {
            return "Input{" +
                    type +
                    '}';
        }
    }

    static final class Output
            extends Message {
        private final DWType context;

        private Output(DWType type, DWType context) {
            super(type);

            this.context = Objects.requireNonNull(context);
        }

        @Override
        public DWType getContext() {
            return context;
        }

        @Override
        public boolean isInput() {
            return false;
        }

        @Override
        public String toString() {
            // Only the main type is shown, not the context, so an input and an output of the same
            // type differ only in the prefix.
            return "Output{" +
                    type +
                    '}';
        }
    }

}
