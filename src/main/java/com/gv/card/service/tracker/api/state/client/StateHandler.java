/*
 * One observer's access to the shared state: claim keys, register units of interest, write a
 * message and read a key. FORCE_SET makes claimed keys push even when rewritten unchanged.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.tracker.api.state.UnitOfWork;

import java.util.Set;

public interface StateHandler {

    enum PushStrategyType {
        FORCE_SET
    }

    void requestOwnership(Set<UnitOfWork> units, PushStrategyType strategy);

    void addInterests(Set<UnitOfWork> units);

    void set(RuntimeMessage message);

    Object get(String key);
}
