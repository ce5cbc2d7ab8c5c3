/*
 * Checks the tracker with one observer that both writes and records the events it receives as
 * their toString text. A unit is sent only once all its keys have values, and an unchanged value
 * is pushed again only for a key claimed with FORCE_SET.
 */
package com.gv.card.service.tracker;

import static org.junit.Assert.assertEquals;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class StateTrackerTest {

    private final List<String> events = new ArrayList<>();

    private final StateObserver recorder = new StateObserver() {
        @Override
        public void updated(StateChangeEvent event) {
            events.add(event.toString());
        }

        @Override
        public String getInfo() {
            return "Recorder";
        }
    };

    private static RuntimeMessage message(String key, Object value) {
        RuntimeMessage message = new RuntimeMessage();
        message.addParameter(key, value);
        return message;
    }

    @Test
    public void sendsOnlyKnownUnitsAndPushesUnchangedValuesOnlyWhenForceSet() {
        StateTracker stateTracker = new StateTracker();
        StateHandler handler = stateTracker.apply(recorder);
        handler.addInterests(Collections.singleton(new UnitOfWork("ab", Arrays.asList("a", "b"))));
        handler.addInterests(Collections.singleton(new UnitOfWork("c", Collections.singletonList("c"))));
        handler.requestOwnership(Collections.singleton(new UnitOfWork("owned", Collections.singletonList("a"))),
                StateHandler.PushStrategyType.FORCE_SET);

        // Trace: a=1 sends nothing because b is missing. b=2 sends ab. a=1 again is unchanged but
        // force-set, so ab is sent again. c=3 sends c. c=3 again is unchanged and not force-set,
        // so nothing is sent.
        handler.set(message("a", 1));
        assertEquals(Collections.emptyList(), events);
        handler.set(message("b", 2));
        handler.set(message("a", 1));
        handler.set(message("c", 3));
        handler.set(message("c", 3));
        assertEquals(Arrays.asList("ab {a=1, b=2}", "ab {a=1, b=2}", "c {c=3}"), events);
    }
}
