/*
 * Receives pushed unit events; getInfo names the observer in refusal warnings.
 */
package com.gv.card.service.tracker.api.state.client;

import com.gv.card.service.tracker.api.state.StateChangeEvent;

public interface StateObserver {

    void updated(StateChangeEvent event);

    String getInfo();
}
