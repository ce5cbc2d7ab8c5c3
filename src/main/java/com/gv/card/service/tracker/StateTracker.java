/*
 * Holds one shared key/value state and hands each observer its own StateHandler through apply. A
 * handler's set writes every parameter whose key is unowned or owned by that observer. It collects
 * the keys that changed or are marked force-set, then calls push once. push notifies each
 * observer, in registration order, of every unit of interest that one of those keys touches and
 * whose keys all have values. Notifications run synchronously inside the caller's set.
 */
package com.gv.card.service.tracker;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * The card's state, shared by all observers: each key's value and owner, and each observer's interests.
 */
public class StateTracker implements Function<StateObserver, StateHandler> {

    private static final Logger log = Logger.getLogger(StateTracker.class);

    /**
     * Latest value per key, with no record of who wrote it.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * The first observer to claim each key; later claims by others are refused.
     */
    private final Map<String, StateObserver> owners = new HashMap<>();
    /**
     * Keys claimed with FORCE_SET. These are pushed on every write, even when the value is
     * unchanged.
     */
    private final Set<String> forceSetKeys = new HashSet<>();
    private final Map<StateObserver, Set<UnitOfWork>> interests = new LinkedHashMap<>();

    @Override
    public StateHandler apply(StateObserver observer) {
        return new ObserverStateHandler(observer);
    }

    /**
     * A unit is pushed when at least one of its keys was pushed and all of its keys have values.
     * E.g. for unit ab with keys a and b, writing a alone sends nothing; writing b afterwards
     * sends ab with both values. Each event gets a fresh message copied from values at that
     * moment.
     */
    private void push(Set<String> pushedKeys) {
        for (Map.Entry<StateObserver, Set<UnitOfWork>> interest : interests.entrySet()) {
            for (UnitOfWork unit : interest.getValue()) {
                if (unit.getKeys().stream().anyMatch(pushedKeys::contains) && values.keySet().containsAll(unit.getKeys())) {
                    RuntimeMessage state = new RuntimeMessage();
                    unit.getKeys().forEach(key -> state.addParameter(key, values.get(key)));
                    interest.getKey().updated(new StateChangeEvent(unit.getId(), state));
                }
            }
        }
    }

    private class ObserverStateHandler implements StateHandler {

        private final StateObserver observer;

        ObserverStateHandler(StateObserver observer) {
            this.observer = observer;
        }

        /**
         * Unowned keys and keys owned by this observer pass. A key owned by another observer is
         * refused and logged with both observers' getInfo.
         */
        private boolean ownedByAnother(String key, String action) {
            StateObserver owner = owners.get(key);
            if (owner != null && owner != observer) {
                log.warn(action + " - " + observer.getInfo() + " refused: " + key + " is owned by " + owner.getInfo());
                return true;
            }
            return false;
        }

        /**
         * Claims each key separately, so keys already held by another observer are skipped while
         * the rest are claimed. Unit ids are not used here, and any strategy other than FORCE_SET
         * only claims.
         */
        @Override
        public void requestOwnership(Set<UnitOfWork> units, PushStrategyType strategy) {
            for (UnitOfWork unit : units) {
                for (String key : unit.getKeys()) {
                    if (!ownedByAnother(key, "requestOwnership")) {
                        owners.put(key, observer);
                        if (strategy == PushStrategyType.FORCE_SET) {
                            forceSetKeys.add(key);
                        }
                    }
                }
            }
        }

        @Override
        public void addInterests(Set<UnitOfWork> units) {
            // Interests accumulate per observer. UnitOfWork does not override equals, so only the
            // same object added twice is kept once.
            interests.computeIfAbsent(observer, o -> new LinkedHashSet<>()).addAll(units);
        }

        @Override
        public void set(RuntimeMessage message) {
            Set<String> pushedKeys = new HashSet<>();
            for (Map.Entry<String, Object> parameter : message.getAllParameters().entrySet()) {
                String key = parameter.getKey();
                if (!ownedByAnother(key, "set")) {
                    // A refused key is neither stored nor pushed, while the message's other keys
                    // still go through.
                    Object previous = values.put(key, parameter.getValue());
                    // Objects.equals makes a first non-null value count as a change, since the
                    // previous value is null.
                    if (forceSetKeys.contains(key) || !Objects.equals(previous, parameter.getValue())) {
                        pushedKeys.add(key);
                    }
                }
            }
            // Pushing once after the whole message means a reading that changes several keys of
            // one unit yields a single event for it.
            push(pushedKeys);
        }

        @Override
        public Object get(String key) {
            // Reads ignore ownership; a key never set returns null.
            return values.get(key);
        }
    }
}
