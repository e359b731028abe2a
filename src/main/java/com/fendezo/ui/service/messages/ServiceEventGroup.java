/*
 * Buffers service events and releases them in blocks that end at the first turn-selection event or
 * configured stop event, so each broadcast() call sends one block. A block of one goes out as the
 * bare event, and longer blocks are wrapped in a single EVENT_GROUP message. The add and addFirst
 * overloads build the event through MessageUtils and drop null results. Anything after the last
 * stop point waits in the queue for a later call.
 */
package com.fendezo.ui.service.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class ServiceEventGroup {
    private final List<Event> mEventList = new ArrayList<Event>();
    /**
     * Event types that close a block in addition to turn selection; setStopEvents replaces the
     * whole set.
     */
    private final Set<ServiceEventType> mStopEvents = EnumSet.noneOf(ServiceEventType.class);
    private boolean mIgnoreStopEvents;

    public void setStopEvents(Set<ServiceEventType> stopEvents) {
        mStopEvents.clear();
        mStopEvents.addAll(stopEvents);
    }

    public void setIgnoreStopEvents(boolean ignoreStopEvents) {
        mIgnoreStopEvents = ignoreStopEvents;
    }

    public void add(Event event) {
        if (event != null) {
            mEventList.add(event);
        }
    }

    public <Data> void add(ServiceEvent<Data> event, Data data) {
        add(MessageUtils.getEvent(event, data));
    }

    public void add(ServiceEvent<Void> event) {
        add(MessageUtils.getEvent(event));
    }

    public void addFirst(Event event) {
        if (event != null) {
            // Prepends, so this event is broadcast before everything already queued.
            mEventList.add(0, event);
        }
    }

    public <Data> void addFirst(ServiceEvent<Data> event, Data data) {
        addFirst(MessageUtils.getEvent(event, data));
    }

    public void addFirst(ServiceEvent<Void> event) {
        addFirst(MessageUtils.getEvent(event));
    }

    // Removes and returns the queued events up to and including the first turn selection or stop event;
    // null if there is none. When stop events are ignored, everything queued is returned.
    private List<Event> getEventBlock() {
        if (mIgnoreStopEvents) {
            List<Event> result = new ArrayList<Event>(mEventList);
            mEventList.clear();
            return result;
        }
        int size = mEventList.size();

        for (int i = 0; i < size; i++) {
            Event e = mEventList.get(i);

            if (ServiceEvent.isTurnSelect(e.event) || mStopEvents.contains(e.event.type)) {
                List<Event> result;
                if (i == 0) {
                    // A lone matching event needs no copy, and removing index 0 shifts the rest
                    // forward.
                    result = Collections.singletonList(e);
                    mEventList.remove(0);
                } else {
                    // Clearing the subList view removes the copied range, indices 0 to i, from the
                    // queue itself; for example, a stop event at index 2 takes three events.
                    List<Event> list = mEventList.subList(0, i + 1);
                    result = new ArrayList<Event>(list);
                    list.clear();
                }
                return result;
            }
        }

        return null;
    }

    public boolean broadcast() {
        List<Event> list = getEventBlock();
        // With no stop point yet, nothing is sent and the queue stays intact.
        if (list == null) {
            return false;
        }

        int size = list.size();

        if (size > 0) {
            if (size == 1) {
                MessageUtils.broadcast(list.get(0));
            } else {
                MessageUtils.broadcast(MessageUtils.getMessage(ServiceEvent.EVENT_GROUP, list));
            }
            return true;
        }
        // Reached only for an empty block, which happens when stop events are ignored and the
        // queue is empty.
        return false;
    }

    public void clear() {
        mEventList.clear();
    }
}
