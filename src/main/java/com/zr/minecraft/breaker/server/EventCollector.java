/*
 * Buffers GameEvent objects in arrival order until a caller reads them out and clears the buffer.
 */
package com.zr.minecraft.breaker.server;

import com.zr.minecraft.breaker.messages.GameEvent;

import java.util.ArrayList;
import java.util.List;

public class EventCollector {
    private ArrayList<GameEvent> _eventList;

    public EventCollector() {
        _eventList = new ArrayList<>();
    }

    /**
     * Copies into a new array sized to the list, so later adds or clears do not change what was
     * returned.
     */
    public GameEvent[] getCollectedEvents() {
        GameEvent[] events = new GameEvent[_eventList.size()];
        return _eventList.toArray(events);
    }

    /**
     * Returns the live list itself, so changes made through it change this collector.
     */
    public ArrayList<GameEvent> getEventList() {
        return _eventList;
    }

    public void addEvent(GameEvent evt) {
        _eventList.add(evt);
    }

    public void addEventRange(List<GameEvent> evts) {
        for (GameEvent evt : evts) {
            _eventList.add(evt);
        }
    }

    public void clearEvents() {
        _eventList.clear();
    }
}
