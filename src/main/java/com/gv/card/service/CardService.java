/*
 * Runs the card's health monitoring as a console program. It loads settings, builds a
 * HealthMonitoringFeature on a shared StateTracker, and registers itself as an observer of the
 * dashboard info key and the two hardware-failure alarm keys. Each line read from standard input
 * becomes one RuntimeMessage, written through CardService's own handler. The tracker then calls
 * updated for every unit of interest that the write completed or changed, and updated prints it.
 * The feature is initialised before CardService exists, so anything init writes is pushed before
 * these interests are registered and prints nothing.
 */
package com.gv.card.service;

import com.gv.card.service.behaviour.PropertiesUiMetadataProvider;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.healthmonitoring.HealthMonitoringFeature;
import com.gv.card.service.features.healthmonitoring.common.HealthMonitoringConstants;
import com.gv.card.service.tracker.StateTracker;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.MTStatus;
import com.miranda.icontrol.service.MTStatusInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Starts the card service. Standard input stands in for the card's sensors (one reading a line,
 * key=value pairs), and the lines printed to standard output for what iControl would show.
 */
public class CardService implements StateObserver {

    /**
     * Unit ids. updated compares an event only against the dashboard id to tell the two units
     * apart.
     */
    private static final String DASHBOARD_UNIT_OF_WORK = "Dashboard";
    private static final String ALARM_UNIT_OF_WORK = "Hardware Failure Alarm";

    private final StateHandler stateHandler;

    private CardService(StateTracker stateTracker) {
        // The handler is bound to this observer, so every sensor reading is written as CardService
        // and is refused for any key another observer has claimed.
        stateHandler = stateTracker.apply(this);
        Set<UnitOfWork> interests = new HashSet<>();
        interests.add(new UnitOfWork(DASHBOARD_UNIT_OF_WORK, Collections.singletonList(HealthMonitoringConstants.DASHBOARD.info())));
        // The tracker pushes a unit only when every one of its keys has a value, so the alarm line
        // appears only once both the alarm and its description are set.
        interests.add(new UnitOfWork(ALARM_UNIT_OF_WORK, Arrays.asList(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name(),
                HealthMonitoringConstants.ALARM_HARDWARE_FAILURE_DESCRIPTION.name())));
        stateHandler.addInterests(interests);
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        // A path given as the first argument replaces the bundled card-service.properties
        // resource.
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0]) : CardService.class.getResourceAsStream("/card-service.properties")) {
            settings.load(in);
        }
        StateTracker stateTracker = new StateTracker();
        HealthMonitoringFeature healthMonitoring = new HealthMonitoringFeature(stateTracker, new PropertiesUiMetadataProvider(),
                key(settings, "hardwareFailure"), key(settings, "fanFpga"), key(settings, "fanDsp"), key(settings, "fanCpu"),
                key(settings, "temperature"));
        // parseBoolean returns false for a missing setting, as it does for anything other than a
        // case-insensitive "true".
        healthMonitoring.setFanKeyIsAlarm(Boolean.parseBoolean(settings.getProperty("fanKeyIsAlarm")));
        healthMonitoring.init();

        CardService cardService = new CardService(stateTracker);
        BufferedReader sensors = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = sensors.readLine()) != null) {
            RuntimeMessage reading = new RuntimeMessage();
            // A blank line splits into one empty token with no '=', so an empty message is set and
            // nothing is pushed or printed. All values stay strings.
            for (String pair : line.trim().split("\\s+")) {
                int equals = pair.indexOf('=');
                // Only the first '=' splits the token: "a=b=c" gives key "a" and value "b=c".
                // Tokens without '=' are dropped.
                if (equals >= 0) {
                    reading.addParameter(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
            cardService.stateHandler.set(reading);
        }
    }

    private static Key key(Properties settings, String name) {
        String keyName = settings.getProperty(name);
        // A missing setting yields a null key, which the feature accepts, as
        // HealthMonitoringFeatureTest starts it with several null keys.
        return keyName == null ? null : new Key(keyName);
    }

    @Override
    public void updated(StateChangeEvent event) {
        RuntimeMessage state = event.getState();
        if (DASHBOARD_UNIT_OF_WORK.equals(event.getId())) {
            // The dashboard value is an MTParameter wrapping an MTStatusInfo. Only its first
            // status line is printed, e.g. "Health Status: 3 FPGA and CPU failure".
            MTStatusInfo dashboard = (MTStatusInfo) ((MTParameter) state.getParameter(HealthMonitoringConstants.DASHBOARD.info())).getValue();
            MTStatus status = dashboard.status[0];
            System.out.println(dashboard.label + ": " + status.status + " " + status.friendlyText);
        }
        else {
            // Any unit other than the dashboard is taken as the alarm unit. Both values print
            // through their toString, e.g. "Hardware failure alarm: ALARM_ON FPGA and CPU
            // failure".
            System.out.println("Hardware failure alarm: " + state.getParameter(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name())
                    + " " + state.getParameter(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE_DESCRIPTION.name()));
        }
    }

    /**
     * The tracker puts this name in its warning when a write or claim by this observer is refused.
     */
    @Override
    public String getInfo() {
        return getClass().getSimpleName();
    }
}
