/*
 * Tests HealthMonitoringFeature on a real StateTracker. Readings are written through a separate
 * silent observer, which then reads back what the feature published: the dashboard status code and
 * friendly text, the alarm state and the alarm description. The expectations use status 3 for a
 * failure and 1 for normal. The description always equals the friendly text, and fan keys read as
 * booleans unless fanKeyIsAlarm is set.
 */
package com.gv.card.service.features.healthmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gv.card.service.behaviour.PropertiesUiMetadataProvider;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.healthmonitoring.common.HealthMonitoringConstants;
import com.gv.card.service.tracker.StateTracker;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.MTStatus;
import com.miranda.icontrol.service.MTStatusInfo;

import java.io.IOException;

import org.junit.Test;

public class HealthMonitoringFeatureTest {

    private final StateTracker stateTracker = new StateTracker();

    /**
     * This observer ignores pushes. It only writes readings, as the sensors would, and reads keys
     * back, which get allows regardless of ownership.
     */
    private final StateHandler sensors = stateTracker.apply(new StateObserver() {
        @Override
        public void updated(StateChangeEvent event) {
        }

        @Override
        public String getInfo() {
            return "Sensors";
        }
    });

    /**
     * Mirrors CardService.main: setFanKeyIsAlarm is called before init, and a null key is passed
     * straight to the feature, as main does for a missing setting.
     */
    private void start(Key hwFailure, Key fpga, Key dsp, Key cpu, Key temperature, boolean fanKeyIsAlarm) throws IOException {
        HealthMonitoringFeature feature = new HealthMonitoringFeature(stateTracker, new PropertiesUiMetadataProvider(),
                hwFailure, fpga, dsp, cpu, temperature);
        feature.setFanKeyIsAlarm(fanKeyIsAlarm);
        feature.init();
    }

    private void startAll() throws IOException {
        start(new Key("Card.HardwareFailure"), new Key("Fan.FPGA"), new Key("Fan.DSP"), new Key("Fan.CPU"), new Key("FPGA.Overheating"), false);
    }

    /**
     * Arguments alternate key and value, all strings like parsed standard input. They go in one
     * message so they are pushed together.
     */
    private void read(String... keyValues) {
        RuntimeMessage reading = new RuntimeMessage();
        for (int i = 0; i < keyValues.length; i += 2) {
            reading.addParameter(keyValues[i], keyValues[i + 1]);
        }
        sensors.set(reading);
    }

    private MTStatusInfo dashboard() {
        return (MTStatusInfo) ((MTParameter) sensors.get(HealthMonitoringConstants.DASHBOARD.info())).getValue();
    }

    /**
     * The alarm description is expected to match the dashboard's friendly text in every case.
     */
    private void assertPublished(int status, String friendlyText, String alarm) {
        MTStatus published = dashboard().status[0];
        assertEquals(status, published.status);
        assertEquals(friendlyText, published.friendlyText);
        assertEquals(alarm, sensors.get(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name()));
        assertEquals(friendlyText, sensors.get(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE_DESCRIPTION.name()));
    }

    @Test
    public void startPublishesDashboardAndOwnsAlarm() throws IOException {
        startAll();
        assertEquals("Health Status", dashboard().label);
        // The dashboard's own key holds the integer 0 right after init.
        assertEquals(0, sensors.get(HealthMonitoringConstants.DASHBOARD.name()));
        // The feature has claimed the alarm key, so this write is refused and the alarm stays
        // unset.
        read(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name(), "ALARM_ON");
        assertNull(sensors.get(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name()));
    }

    @Test
    public void fanAndCardHardwareFailure() throws IOException {
        startAll();
        // The FPGA and CPU fans read true, so with fanKeyIsAlarm false they count as failed. The
        // alarm goes on even though the card reports ALARM_OFF.
        read("Fan.FPGA", "true", "Fan.DSP", "false", "Fan.CPU", "true", "Card.HardwareFailure", "ALARM_OFF");
        assertPublished(3, "FPGA and CPU failure", "ALARM_ON");
        assertEquals(HealthMonitoringConstants.HARDWARE_FAULT, dashboard().status[0].text);
        // Keys missing from this reading keep their earlier values, so DSP stays false and the
        // card stays ALARM_OFF, giving normal.
        read("Fan.FPGA", "false", "Fan.CPU", "false");
        assertPublished(1, "Hardware normal", "ALARM_OFF");
        read("Card.HardwareFailure", "ALARM_ON");
        assertPublished(3, "Hardware failure", "ALARM_ON");
    }

    @Test
    public void overheating() throws IOException {
        startAll();
        read("FPGA.Overheating", "ALARM_ON");
        assertPublished(3, "Hardware overheating", "ALARM_ON");
        // With the other inputs now present and overheating still ALARM_ON, the expected text
        // becomes "Hardware failure" rather than "Hardware overheating".
        read("Fan.FPGA", "false", "Fan.DSP", "false", "Fan.CPU", "false", "Card.HardwareFailure", "ALARM_OFF");
        assertPublished(3, "Hardware failure", "ALARM_ON");
        read("FPGA.Overheating", "ALARM_OFF");
        assertPublished(1, "Hardware normal", "ALARM_OFF");
    }

    @Test
    public void cardModelWithFpgaFanAlarmKeyOnly() throws IOException {
        // Only the FPGA fan key is given. With fanKeyIsAlarm true it reads ALARM_ON and ALARM_OFF
        // instead of true and false.
        start(null, new Key("Fan.FPGA"), null, null, null, true);
        read("Fan.FPGA", "ALARM_ON");
        assertPublished(3, "FPGA failure", "ALARM_ON");
        read("Fan.FPGA", "ALARM_OFF");
        assertPublished(1, "Hardware normal", "ALARM_OFF");
    }
}
