// Stand-in for Power Grid's PNJunctionWire: a diode with series resistance, its current from the diode equation.
package org.patryk3211.powergrid.electricity.sim.special;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

public class PNJunctionWire extends ElectricWire {
    private static final double BOLTZMANN_OVER_CHARGE = 8.617333262e-5;

    private final double saturationCurrent;
    private final double seriesResistance;
    private final double thermalVoltage;
    private final double breakdownSaturationCurrent;

    public PNJunctionWire(double saturationCurrent, double seriesResistance, double temperatureCelsius, double ideality,
            double breakdownVoltage, double breakdownSaturationCurrent, FloatingNode anode, FloatingNode cathode) {
        super((float) seriesResistance, anode, cathode);
        this.saturationCurrent = saturationCurrent;
        this.seriesResistance = seriesResistance;
        this.thermalVoltage = ideality * BOLTZMANN_OVER_CHARGE * (temperatureCelsius + 273.15);
        this.breakdownSaturationCurrent = breakdownSaturationCurrent;
    }

    /**
     * Forward: I = Is * (exp(Vj / nVt) - 1) with Vj = V - I * Rs, found by Newton's method on the
     * junction voltage from above the root (the function is convex, so it closes in from one side).
     * Reverse: the leakage current, never more than the breakdown saturation current.
     */
    @Override
    public double current() {
        double v = potentialDifference();
        if (v <= 0) return breakdownSaturationCurrent * Math.expm1(v / thermalVoltage);
        double junction = thermalVoltage * Math.log1p(v / (seriesResistance * saturationCurrent));
        for (int i = 0; i < 60; i++) {
            double excess = junction + seriesResistance * saturationCurrent * Math.expm1(junction / thermalVoltage) - v;
            double slope = 1 + seriesResistance * saturationCurrent / thermalVoltage * Math.exp(junction / thermalVoltage);
            junction -= excess / slope;
        }
        return saturationCurrent * Math.expm1(junction / thermalVoltage);
    }

    public boolean isConverged() {
        return true;
    }
}
