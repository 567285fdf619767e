package com.ralvanex.jfx.message;

import com.ralvanex.jfx.bind.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.apache.commons.lang3.Validate;

/**
 * This is the CDI bean that can be used for CRUD notifications
 *
 * You can use this bean synchronously, but most of the times you will be using
 * to communicate events to other components / controls via observers.
 *
 * As mentioned before this has been written thinking on CRUD but its useful
 * enough for other notifications.
 *
 * The notifications are classified in two groups, global and id notifications.
 * Notifications that are not related to a component are global, notifications
 * which are related to a specific component are id then.
 */
@ApplicationScoped
public class JfxMessages {

    /**
     * The cdi event to publish CRUD messages
     */
    @Inject
    private Event<JfxMessageContext> addMessageEvent;

    /**
     * The cdi event to publish CRUD messages clear details events
     */
    @Inject
    private Event<JfxMessageClearContext> clearMessageEvent;
    /**
     * The cdi event to publish CRUD messages clear all events
     */
    @Inject
    private Event<JfxMessages> clearAllMessagesEvent;
    /**
     * The list of global messages not related to a specific component
     */
    private List<JfxMessageContext> globalMessages = new ArrayList<JfxMessageContext>();
    /**
     * A map of messages related to specific components
     */
    private Map<Node, List<JfxMessageContext>> idMessages = new HashMap<Node, List<JfxMessageContext>>();

    /**
     * Adds an message to this container. Also it publishes the event so that
     * observers can listen and react
     *
     * @param view view that fired the error message
     * @param node component that fired the error message
     * @param message message that has been fired
     */
    public void addMessage(View view, Node node, JfxMessage message) {

        // A null message is silently ignored: nothing is stored and no event fires.
        if (message == null) {
            return;
        }
        // This is checked after the null-message return, so a null view is only rejected when
        // there is a message to add.
        Validate.notNull(view, "The view is required");
        JfxMessageContext context = new JfxMessageContext(view, node, message);

        // A null node files the message as global rather than under a component.
        if (node == null) {
            globalMessages.add(context);
        } else {
            // Lists are created lazily per node. Clearing empties a list but keeps it in the map.
            List<JfxMessageContext> messages = idMessages.get(node);
            if (messages == null) {
                messages = new ArrayList<JfxMessageContext>();
                idMessages.put(node, messages);
            }
            messages.add(context);
        }
        // Observers are notified only after the message is stored, so getMessages already includes
        // it.
        addMessageEvent.fire(context);
    }

    /**
     * @return all the accumulated messages
     */
    public List<JfxMessage> getMessages() {

        List<JfxMessage> messages = new ArrayList<>();

        for (JfxMessageContext context : globalMessages) {
            messages.add(context.getMessage());
        }

        // Global messages come first. The order across nodes follows the HashMap and is not fixed.
        for (List<JfxMessageContext> messageContexts : idMessages.values()) {
            for (JfxMessageContext context : messageContexts) {
                messages.add(context.getMessage());
            }
        }
        return messages;
    }

    /**
     * Returns the messages related to a specific component
     *
     * @param node the component with the messages
     * @return the messages related to the component
     */
    public List<JfxMessage> getMessages(Node node) {

        // A null node means the global messages, matching how addMessage files them.
        if (node == null) {
            List<JfxMessage> messages = new ArrayList<>();

            for (JfxMessageContext context : globalMessages) {
                messages.add(context.getMessage());
            }
            return messages;
        }

        List<JfxMessageContext> messageContexts = idMessages.get(node);
        if (messageContexts == null) {
            // This is an immutable empty list, while the other branches return new mutable lists.
            return Collections.emptyList();
        }

        List<JfxMessage> messages = new ArrayList<>();

        for (JfxMessageContext context : messageContexts) {
            messages.add(context.getMessage());
        }

        return messages;
    }

    /**
     * Clears all accumulated messages
     */
    public void clearMessages() {
        globalMessages.clear();
        idMessages.clear();
        // A single clear-all event fires, not one clear event per component.
        clearAllMessagesEvent.fire(this);
    }

    public void clearAndAddMessage(View view, Node node, JfxMessage message) {
        // The clear-all event fires before the add event for the new message.
        clearMessages();
        addMessage(view, node, message);
    }

    /**
     * Clears all the messages which are related to a component
     *
     * It also raises the event for each of the component messages are cleared so
     * that they can react and clear their UI (floating messages for example) if
     * any.
     */
    public void clearIdMessages() {

        // Global messages are left untouched, and entries stay in the map with empty lists.
        for (Map.Entry<Node, List<JfxMessageContext>> entry : idMessages.entrySet()) {
            // Only components that actually had messages receive a clear event.
            if (!entry.getValue().isEmpty()) {
                clearMessageEvent.fire(new JfxMessageClearContext(entry.getKey()));
            }
            entry.getValue().clear();
        }
    }

    /**
     * Clears the messages only for a specific component
     *
     * It also raises the clear event so that the component can react to the
     * change
     *
     * @param node the component for which we want to clear all the messages
     */
    public void clearMessage(Node node) {
        // Unlike getMessages, null is rejected here. Global messages can only be dropped through
        // clearMessages.
        Validate.notNull(node);
        List<JfxMessageContext> messages = idMessages.get(node);

        if (messages != null) {

            if (!messages.isEmpty()) {
                clearMessageEvent.fire(new JfxMessageClearContext(node));
            }
            messages.clear();
        }
    }
}
