package com.tw.pelratec;

import com.tw.soldeno.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The native stand-in's formulas (stubs/native/FDAjni.c) on inputs worked out by hand: the
 * samples given span one minute.
 */
public class PelraTecTest extends AppTest {

    @Test
    public void countsMarksCadenceFromIntervalsAndWeinbergSpeed() {
        int n = 120;
        double[] x = new double[n];
        double[] y = new double[n];
        double[] z = new double[n];
        int[] flags = new int[n];
        // A mark held over three samples is one step; any non-zero flag marks. Steps at 0, 10, 20
        // and 30, then a pause: 4 steps, but 3 intervals of 10 samples = 12 steps per minute.
        flags[0] = flags[1] = flags[2] = 1;
        flags[10] = 1;
        flags[20] = -3;
        flags[30] = 1;
        assertEquals(4, PelraTec.cal_step_num(n, flags));
        assertEquals(12, PelraTec.cal_frequency(n, x, y, z, flags));
        assertEquals(1, PelraTec.cal_frequency(n, x, y, z, new int[]{0, 0, 1, 1, 0}));
        assertEquals(0, PelraTec.cal_step_num(0, flags));

        // Two steps (marks at 20 and 70); the magnitude swings 1 g in the first and 1/16 g in
        // the second, so the second is half as long (Weinberg: 0.41 * swing^(1/4), swing in
        // m/s^2). Samples before the first mark don't count.
        int[] marks = new int[n];
        marks[20] = 1;
        marks[70] = 1;
        for (int i = 0; i < n; i++) {
            double g = i < 20 ? (i % 2 == 0 ? 1 : 3) : i < 70 ? (i % 2 == 0 ? 1 : 2) : (i % 2 == 0 ? 1 : 1.0625);
            x[i] = 0.6 * g;
            y[i] = 0.8 * g;
        }
        double step = 0.41 * Math.pow(9.80665, 0.25);
        assertEquals(1.5 * step / 60, PelraTec.cal_velocity(n, x, y, z, marks), 1e-6);
        assertEquals(0f, PelraTec.cal_velocity(n, x, y, z, new int[n]), 0f);
    }
}
