/*
 * Wraps an EventBus message: an int id fixed at construction and an optional payload of type T,
 * which stays null until setModel.
 */
package com.mirelin.common.models;

/**
 * EventBus 消息
 */
public class MessageBusModel<T> {
    private int messageId;
    private T model;

    public MessageBusModel(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
