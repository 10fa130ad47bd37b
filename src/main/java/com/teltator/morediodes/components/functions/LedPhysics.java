package com.teltator.morediodes.components.functions;

import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;

/**
 * The emitter model: a diode junction with a series resistance, used both for
 * its electrical response and for the power at which it burns.
 */
public final class LedPhysics
{
    /** Series resistance in ohms. */
    public static final double SERIES_R = 4.0;
    /**
     * Junction temperature in degrees Celsius, used only for the thermal voltage.
     */
    public static final double TEMP_C = 22.0;
    public static final double IDEALITY = 2.0;

    public static final double BREAKDOWN_V = 1000.0;
    public static final double BREAKDOWN_IS = 1e-6;

    public static final float THERMAL_MASS = 0.005f;

    public static final float OVERHEAT_TEMP = 90f;
    public static final float DESIGN_AMBIENT = 36f;

    /** Factor above the rated voltage at which the burn power is measured. */
    public static final double BURN_TOLERANCE = 1.03;

    private static final double BOLTZMANN_OVER_Q = 8.617333e-5;

    private LedPhysics() { }

    /** n * k * T / q at {@link #TEMP_C}. */
    private static double thermalVoltage()
    {
        // With the constants above: 2 × 8.617333e-5 × 295.15 ≈ 0.05087 V.
        return IDEALITY * BOLTZMANN_OVER_Q * (TEMP_C + 273.15);
    }

    /**
     * The saturation current that gives {@code forwardCurrent} at
     * {@code forwardVoltage} once the series resistance takes its share.
     */
    public static double saturationCurrent(double forwardVoltage, double forwardCurrent)
    {
        // Keep at least a fifth of the forward voltage across the junction.
        double junction = Math.max(forwardVoltage - forwardCurrent * SERIES_R, 0.2 * forwardVoltage);
        // expm1 keeps precision when the junction voltage is small compared with the thermal
        // voltage.
        return forwardCurrent / Math.expm1(junction / thermalVoltage());
    }

    /**
     * Current through junction and series resistance at a terminal voltage.
     * There is no closed form with a series resistance, so the current is found
     * by bisection between zero and the resistance-only limit.
     */
    public static double currentAt(double terminalVoltage, double saturationCurrent)
    {
        // Zero or reverse terminal voltage gives no current; reverse conduction is not modelled
        // here.
        if (terminalVoltage <= 0.0) return 0.0;
        double nVt = thermalVoltage();
        double lo = 0.0;
        // The bracket holds: at zero f is positive, and at this bound the junction gets no
        // voltage, so f equals minus the bound. f falls as u rises, so f > 0 means the guess is
        // too low. After 100 halvings the interval is far below double precision.
        double hi = terminalVoltage / SERIES_R;       // all voltage across the resistance
        for (int i = 0; i < 100; ++i)
        {
            double u = 0.5 * (lo + hi);
            double f = saturationCurrent * Math.expm1((terminalVoltage - u * SERIES_R) / nVt) - u;
            if (f > 0) lo = u;
            else hi = u;
        }
        return 0.5 * (lo + hi);
    }

    /** Terminal voltage at a given current: junction drop plus series drop. */
    public static double voltageAt(double current, double saturationCurrent)
    {
        if (current <= 0.0) return 0.0;
        // Inverse of currentAt for the same saturation current.
        return thermalVoltage() * Math.log(current / saturationCurrent + 1.0) + current * SERIES_R;
    }

    /**
     * Power drawn at {@link #BURN_TOLERANCE} times the higher of the maximum
     * and forward voltage; the emitter burns above it.
     */
    public static float burnPower(double forwardVoltage, double forwardCurrent, double maxVoltage)
    {
        double saturationCurrent = saturationCurrent(forwardVoltage, forwardCurrent);
        double onset = Math.max(maxVoltage, forwardVoltage) * BURN_TOLERANCE;
        // For example, a 5 V maximum with a 2 V forward voltage puts the onset at 5.15 V.
        return (float) (onset * currentAt(onset, saturationCurrent));
    }

    /** Power a resistor dissipates at {@link #BURN_TOLERANCE} times its maximum voltage. */
    public static float resistorBurnPower(double maxVoltage, double ohms)
    {
        double onset = maxVoltage * BURN_TOLERANCE;
        // For example, a 10 V maximum across 100 Ω gives 10.3² / 100 ≈ 1.061 W.
        return (float) (onset * onset / ohms);
    }

    /** Applies the burn power, overheat temperature and thermal mass to a unit. */
    public static ThermalBuilder burnAt(ThermalBuilder builder, float burnPower)
    {
        return builder
            .setMaxPower(burnPower, 76f)
            .setOverheatTemperature(OVERHEAT_TEMP)
            .setThermalMass(THERMAL_MASS);
    }

    /** Adds a thermal unit that never overheats. */
    public static void addSentinelUnit(ThermalBuilder.IEmitter thermals)
    {
        // The overheat temperature is set far out of reach, so this unit only adds thermal mass.
        thermals.builder().setThermalMass(THERMAL_MASS).setOverheatTemperature(1e9f);
    }
}
