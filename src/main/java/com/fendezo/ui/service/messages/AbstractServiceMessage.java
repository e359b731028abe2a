/*
 * Base for typed message descriptors: each holds its enum type and an id formed from a prefix and
 * the type's name.
 */
package com.fendezo.ui.service.messages;

public abstract class AbstractServiceMessage<MessageType extends Enum<?>, MessageDataType> {

    public final MessageType type;
    public final String id;

    /**
     * The cast is unchecked, so a wrong object surfaces only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public MessageDataType getValue(Object untyped) {
        return (MessageDataType) untyped;
    }

    public AbstractServiceMessage(String messagePrefix, MessageType messageType) {
        type = messageType;
        // Example: prefix "com.fendezo.service_event." with SHOW_TRICK gives
        // "com.fendezo.service_event.SHOW_TRICK".
        id = messagePrefix + type.name();
    }
}
