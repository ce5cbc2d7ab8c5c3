/*
 * Runs CardService.main end to end with the bundled settings. It feeds two readings separated by a
 * blank line on standard input and captures standard output. Each reading yields one dashboard
 * line and one alarm line, and the blank line prints nothing.
 */
package com.gv.card.service;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CardServiceTest {

    @Test
    public void printsDashboardAndAlarmForEachReading() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(("Fan.FPGA=true Fan.DSP=false Fan.CPU=true Card.HardwareFailure=ALARM_OFF\n\n"
                    + "Fan.FPGA=false Fan.CPU=false\n").getBytes()));
            System.setOut(new PrintStream(printed, true));
            CardService.main(new String[0]);
        }
        finally {
            // Restored in finally, so a failure does not leave later tests reading and writing the
            // replaced streams.
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals(String.format("Health Status: 3 FPGA and CPU failure%n"
                + "Hardware failure alarm: ALARM_ON FPGA and CPU failure%n"
                + "Health Status: 1 Hardware normal%n"
                + "Hardware failure alarm: ALARM_OFF Hardware normal%n"), printed.toString());
    }
}
