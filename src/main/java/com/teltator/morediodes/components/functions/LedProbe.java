package com.teltator.morediodes.components.functions;

import java.util.Arrays;

import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

/**
 * Reads the forward current of each emitter from its {@link PNJunctionWire},
 * checked against the junction model. A reading that is not finite, contradicts
 * the diode curve, or (optionally) comes from an unconverged solve is not
 * trusted: the last good value is held for a grace period, then zero is reported.
 */
public final class LedProbe
{
    /** Ticks a previous reading is held while new readings are not trusted. */
    private static final int GRACE_TICKS = 20;

    /** How far below the model's voltage the solver's reading may lie. */
    private static final double VOLTAGE_SLACK = 0.4;

    /** Below this a reading is noise and not checked against the curve. */
    private static final double NOISE_CURRENT = 1e-6;

    private final PNJunctionWire[] leds;

    /** Per-cell saturation current used for the consistency check. */
    private final double[] saturationCurrents;

    /** Whether an unconverged solver reading counts as untrusted. */
    private final boolean requireConverged;

    /**
     * badTicks counts consecutive untrusted readings per cell, and last holds the last value
     * returned. Both are sized to leds, and saturationCurrents must be at least as long.
     */
    private final int[] badTicks;
    private final double[] last;

    /** Same saturation current for every cell; requires convergence. */
    public LedProbe(PNJunctionWire[] leds, double saturationCurrent)
    {
        // The grace period counts calls to current(i), so it equals ticks only when each cell is
        // read once per tick.
        this(leds, filled(leds.length, saturationCurrent));
    }

    /** Requires convergence. */
    public LedProbe(PNJunctionWire[] leds, double[] saturationCurrents)
    {
        this(leds, saturationCurrents, true);
    }

    public LedProbe(PNJunctionWire[] leds, double[] saturationCurrents, boolean requireConverged)
    {
        this.leds = leds;
        this.saturationCurrents = saturationCurrents;
        this.requireConverged = requireConverged;
        this.badTicks = new int[leds.length];
        this.last = new double[leds.length];
    }

    /**
     * Forward current of cell {@code i}, never negative. Zero when the cell has
     * no wire or the wire has no network.
     */
    public double current(int i)
    {
        PNJunctionWire led = leds[i];
        if(led == null || led.getNetwork() == null)
        {
            // A cell with no wire or no network has its history cleared, so a later reconnect
            // starts with no held value.
            reset(i);
            return 0;
        }

        double raw = led.current();
        double v = led.potentialDifference();
        boolean consistent = Double.isFinite(raw) && Double.isFinite(v)
                && (raw <= NOISE_CURRENT || v >= LedPhysics.voltageAt(raw, saturationCurrents[i]) - VOLTAGE_SLACK);

        // Untrusted reading: hold the last value during the grace period, then drop to zero.
        if(!consistent || (requireConverged && !led.isConverged()))
            return ++badTicks[i] <= GRACE_TICKS ? last[i] : (last[i] = 0);

        badTicks[i] = 0;
        // A trusted reading clears the bad count, and a negative current is clamped to zero.
        return last[i] = Math.max(raw, 0);
    }

    private static double[] filled(int n, double value)
    {
        double[] out = new double[n];
        Arrays.fill(out, value);
        return out;
    }

    private void reset(int i)
    {
        badTicks[i] = 0;
        last[i] = 0;
    }
}
