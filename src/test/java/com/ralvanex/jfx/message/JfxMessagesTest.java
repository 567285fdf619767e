/*
 * Runs JfxMessages in a Weld container shared by all the tests, with Observer added as a bean so
 * the CDI events around messages land in the static events list. Each test takes the bean, clears
 * it and empties the list, then checks both what is stored and what is published. A stored message
 * is read back per node or in all. An added message yields a JfxMessageContext, a node cleared of
 * its messages yields a JfxMessageClearContext, and clearing everything yields the JfxMessages
 * bean itself.
 */
package com.ralvanex.jfx.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.bind.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Group;
import javafx.scene.Node;

import javax.enterprise.event.Observes;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JfxMessagesTest {

    /**
     * Static because the observer methods are static and are called by the container, not through
     * a test instance.
     */
    private static final List<Object> events = new ArrayList<>();
    private static WeldContainer container;

    private final View view = new View() { };
    private final Node node = new Group();
    private final JfxMessage message = new JfxMessage("Name is required");
    private JfxMessages messages;

    /**
     * The caller's observer of what JfxMessages publishes.
     */
    static class Observer {

        static void added(@Observes JfxMessageContext context) {
            events.add(context);
        }

        static void cleared(@Observes JfxMessageClearContext context) {
            events.add(context);
        }

        static void clearedAll(@Observes JfxMessages messages) {
            events.add(messages);
        }
    }

    @BeforeAll
    static void startContainer() {
        container = new Weld().addBeanClass(Observer.class).initialize();
    }

    @AfterAll
    static void stopContainer() {
        container.shutdown();
    }

    @BeforeEach
    void emptyMessages() {
        // The bean may still hold messages from an earlier test, so it is cleared. Clearing also
        // fires an event, so events is emptied only after that.
        messages = container.select(JfxMessages.class).get();
        messages.clearMessages();
        events.clear();
    }

    @Test
    void aMessageForANodeReachesTheObserverAndIsReadBack() {
        messages.addMessage(view, node, message);

        assertEquals(1, events.size());
        JfxMessageContext context = (JfxMessageContext) events.get(0);
        assertSame(view, context.getView());
        assertSame(node, context.getNode());
        assertSame(message, context.getMessage());
        assertEquals(List.of(message), messages.getMessages(node));
        assertEquals(List.of(message), messages.getMessages());
        // Null is the key for global messages, and a node's message is not among them.
        assertTrue(messages.getMessages(null).isEmpty());
    }

    @Test
    void aMessageWithNoNodeIsGlobal() {
        messages.addMessage(view, null, message);

        assertEquals(List.of(message), messages.getMessages(null));
        assertEquals(List.of(message), messages.getMessages());
        assertTrue(messages.getMessages(node).isEmpty());
    }

    @Test
    void clearIdMessagesPublishesEachNodeThatHadMessagesAndKeepsTheGlobalOnes() {
        Node other = new Group();
        Node emptied = new Group();
        JfxMessage global = new JfxMessage("Saved");
        messages.addMessage(view, null, global);
        messages.addMessage(view, node, message);
        messages.addMessage(view, other, message);
        messages.addMessage(view, emptied, message);
        messages.clearMessage(emptied);
        // Four adds and one clear make five events, and the clear of emptied is the last of them.
        assertEquals(5, events.size());
        assertSame(emptied, ((JfxMessageClearContext) events.get(4)).getNode());
        events.clear();

        messages.clearIdMessages();
        // Compared as a set because the order of the nodes is not asserted. emptied is not
        // published again because it no longer had messages, and the global message survives.
        assertEquals(Set.of(node, other), events.stream().map(e -> ((JfxMessageClearContext) e).getNode())
                .collect(Collectors.toSet()));
        assertEquals(2, events.size());
        assertEquals(List.of(global), messages.getMessages());
    }

    @Test
    void clearMessagesPublishesOnceAndEmptiesAll() {
        messages.addMessage(view, null, message);
        messages.addMessage(view, node, message);
        events.clear();

        messages.clearMessages();
        assertEquals(1, events.size());
        // Clearing everything publishes one event for the whole bean rather than one per node.
        assertTrue(events.get(0) instanceof JfxMessages);
        assertTrue(messages.getMessages().isEmpty() && messages.getMessages(null).isEmpty());
    }

    @Test
    void clearAndAddPublishesTheClearBeforeTheAdd() {
        messages.clearAndAddMessage(view, node, message);

        assertTrue(events.get(0) instanceof JfxMessages);
        assertSame(message, ((JfxMessageContext) events.get(1)).getMessage());
        assertEquals(2, events.size());
    }

    @Test
    void nullArguments() {
        // A null message is dropped with no event, whereas a null view or a null node to
        // clearMessage throws.
        messages.addMessage(view, node, null);
        assertTrue(events.isEmpty() && messages.getMessages().isEmpty());
        assertThrows(NullPointerException.class, () -> messages.addMessage(null, node, message));
        assertThrows(NullPointerException.class, () -> messages.clearMessage(null));
    }
}
