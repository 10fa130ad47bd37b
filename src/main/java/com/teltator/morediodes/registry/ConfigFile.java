/*
 * Builds the mod's config spec once, in a static initializer, from five sections: 7-segment
 * display, 5x5 LED matrix, LED bargraph, RGB diode and 7-segment decoder. Each section is opened
 * with push and closed with pop, and each value inside it is defined with a default and a range,
 * so its key sits under the section name. The values are exposed as static fields, and SPEC is the
 * finished spec, built after every value is defined. The class only holds these statics and cannot
 * be instantiated.
 */
package com.teltator.morediodes.registry;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod config, holding the electrical settings of the display blocks.
 */
public final class ConfigFile {
    /**
     * Built last in the static block from the same builder, so it covers every value defined
     * before the build call.
     */
    public static final ModConfigSpec SPEC;

    /** Activation voltage (V) of a segment. */
    public static final ModConfigSpec.DoubleValue SEGMENT_ACTIVATION_VOLTAGE;
    /** Max voltage (V) across a segment. */
    public static final ModConfigSpec.DoubleValue SEGMENT_VOLTAGE;
    /** Current (mA) a lit segment draws at the activation voltage. */
    public static final ModConfigSpec.DoubleValue SEGMENT_CURRENT_MA;

    /** Activation voltage (V) of a matrix diode, shared by both LED matrices. */
    public static final ModConfigSpec.DoubleValue MATRIX_DIODE_ACTIVATION_VOLTAGE;
    /** Max voltage (V) across a matrix diode, shared by both LED matrices. */
    public static final ModConfigSpec.DoubleValue MATRIX_DIODE_VOLTAGE;
    /** Current (mA) a conducting diode draws. */
    public static final ModConfigSpec.DoubleValue MATRIX_DIODE_CURRENT_MA;
    /** Max voltage (V) between VCC and GND: the whole matrix burns just above it. */
    public static final ModConfigSpec.DoubleValue MATRIX_MAX_SUPPLY_VOLTAGE;

    /** Activation voltage (V) of a bar LED. */
    public static final ModConfigSpec.DoubleValue BAR_DIODE_ACTIVATION_VOLTAGE;
    /** Max voltage (V) across a bar LED. */
    public static final ModConfigSpec.DoubleValue BAR_DIODE_VOLTAGE;
    /** Current (mA) a lit LED draws at the activation voltage. */
    public static final ModConfigSpec.DoubleValue BAR_DIODE_CURRENT_MA;

    /** Max voltage (V) across one RGB colour channel. */
    public static final ModConfigSpec.DoubleValue RGB_DIODE_VOLTAGE;
    /** Current (mA) a channel draws at full brightness; brightness follows the current, so half of it is half brightness. */
    public static final ModConfigSpec.DoubleValue RGB_DIODE_CURRENT_MA;
    /** Forward voltage (V) of the red channel: the voltage across it at its rated current. */
    public static final ModConfigSpec.DoubleValue RGB_RED_VOLTAGE;
    /** Forward voltage (V) of the green channel: the voltage across it at its rated current. */
    public static final ModConfigSpec.DoubleValue RGB_GREEN_VOLTAGE;
    /** Forward voltage (V) of the blue channel: the voltage across it at its rated current. */
    public static final ModConfigSpec.DoubleValue RGB_BLUE_VOLTAGE;

    /** Current (mA) every lit output of the 7-segment decoder aims to deliver into a display. */
    public static final ModConfigSpec.DoubleValue DECODER_OUTPUT_CURRENT_MA;

    static {
        // One builder collects every section and value, and Java requires each static final field
        // below to be assigned exactly once in this block.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens a section, so the next three keys live at paths such as
        // sevenSegmentDisplay.segmentVoltage until the matching pop.
        b.comment("7-segment display settings").push("sevenSegmentDisplay");

        // The comment lines become text above the key in the config file; the Default and Range
        // lines are written by hand and must be kept equal to the defineInRange arguments, here
        // 1.0 with bounds 0.5 and 12.0.
        SEGMENT_ACTIVATION_VOLTAGE = b
                .comment(
                        "Activation voltage (V) of a segment: the voltage across it at its rated current,",
                        "so the segment starts lighting around this voltage.",
                        " Default: 1.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("segmentActivationVoltage",
                        1.0D, 0.5D, 12.0D);

        // The ranges alone do not keep this value at or above segmentActivationVoltage: both
        // accept 0.5 to 12.0, so a file with activation 5.0 and max 3.0 passes both checks.
        SEGMENT_VOLTAGE = b
                .comment(
                        "",
                        "MAX voltage (V) across a segment. A segment never burns at or below this voltage and burns",
                        "just above it (through Power Grid's thermal simulation).",
                        "Should be at or above segmentActivationVoltage (it is raised to it if lower).",
                        " Default: 3.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("segmentVoltage", 3.0D, 0.5D, 12.0D);

        // The leading empty string adds a blank comment line that separates this entry from the
        // one before; the first value of a section omits it, as segmentActivationVoltage does,
        // because the section header already precedes it.
        SEGMENT_CURRENT_MA = b
                .comment(
                        "",
                        "Current (mA) drawn by every lit segment at the activation voltage.",
                        " Default: 20.0",
                        " Range: 1.0 ~ 500.0")
                .defineInRange("segmentCurrentMilliamps", 20.0D, 1.0D, 500.0D);

        // Closes the sevenSegmentDisplay section; without it the next push would nest ledMatrix
        // inside it and change every following key path.
        b.pop();

        // The leading empty string here puts a blank line before the section header.
        b.comment("", "5x5 LED matrix settings").push("ledMatrix");

        MATRIX_DIODE_ACTIVATION_VOLTAGE = b
                .comment(
                        "",
                        "Activation voltage (V) of a matrix diode: the voltage across it at its rated current,",
                        "so the diode starts lighting around this voltage. For BOTH LED matrices.",
                        "The 13-pin matrix needs the same voltage between VCC and GND to work.",
                        " Default: 1.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("matrixDiodeActivationVoltage", 1.0D, 0.5D, 12.0D);

        MATRIX_DIODE_VOLTAGE = b
                .comment(
                        "",
                        "MAX voltage (V) across a matrix diode, for BOTH LED matrices. A diode never burns at or",
                        "below this voltage and burns just above it (through Power Grid's thermal simulation).",
                        "Should be at or above matrixDiodeActivationVoltage (it is raised to it if lower).",
                        " Default: 3.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("matrixDiodeVoltage", 3.0D, 0.5D, 12.0D);

        MATRIX_DIODE_CURRENT_MA = b
                .comment(
                        "",
                        "Current (mA) drawn by a conducting matrix diode at the diode voltage.",
                        " Default: 20.0",
                        " Range: 1.0 ~ 500.0")
                .defineInRange("matrixDiodeCurrentMilliamps", 20.0D, 1.0D, 500.0D);

        // Its range, 1.0 to 100.0, is separate from the diode ranges, so nothing in the spec keeps
        // it at or above matrixDiodeActivationVoltage, which can be as high as 12.0.
        MATRIX_MAX_SUPPLY_VOLTAGE = b
                .comment(
                        "",
                        "Maximum voltage (V) between VCC and GND. The whole matrix never burns at or below this",
                        "voltage and burns just above it. The supply needs the diode activation voltage to work.",
                        " Default: 6.0",
                        " Range: 1.0 ~ 100.0")
                .defineInRange("matrixMaxSupplyVoltage", 6.0D, 1.0D, 100.0D);

        b.pop();

        b.comment("", "LED bargraph (10 LED bar) settings").push("ledBargraph");

        BAR_DIODE_ACTIVATION_VOLTAGE = b
                .comment(
                        "Activation voltage (V) of a bar LED: the voltage across it at its rated current,",
                        "so the LED starts lighting around this voltage.",
                        " Default: 1.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("barDiodeActivationVoltage",
                        1.0D, 0.5D, 12.0D);

        // Shares the 0.5 to 12.0 range of barDiodeActivationVoltage, so the spec does not enforce
        // their order.
        BAR_DIODE_VOLTAGE = b
                .comment(
                        "",
                        "MAX voltage (V) across a bar LED. An LED never burns at or below this voltage and burns",
                        "just above it (through Power Grid's thermal simulation).",
                        "Should be at or above barDiodeActivationVoltage (it is raised to it if lower).",
                        " Default: 3.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("barDiodeVoltage", 3.0D, 0.5D, 12.0D);

        BAR_DIODE_CURRENT_MA = b
                .comment(
                        "",
                        "Current (mA) drawn by a lit bar LED at the activation voltage.",
                        " Default: 20.0",
                        " Range: 1.0 ~ 500.0")
                .defineInRange("barDiodeCurrentMilliamps", 20.0D, 1.0D, 500.0D);

        b.pop();

        b.comment("", "RGB diode settings").push("rgbDiode");

        // The three channel voltages are defined before rgbDiodeVoltage, so they appear first in
        // the file even though the field declarations list the max voltage first.
        RGB_RED_VOLTAGE = b
                .comment(
                        "Forward voltage (V) of the red channel: the voltage across it at its rated current.",
                        "A channel starts lighting a little below its forward voltage, so the supply must reach it.",
                        " Default: 2.1",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("rgbRedVoltage", 2.1D, 0.5D, 12.0D);

        RGB_GREEN_VOLTAGE = b
                .comment(
                        "",
                        "Forward voltage (V) of the green channel.",
                        " Default: 2.5",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("rgbGreenVoltage", 2.5D, 0.5D, 12.0D);

        RGB_BLUE_VOLTAGE = b
                .comment(
                        "",
                        "Forward voltage (V) of the blue channel.",
                        " Default: 3.2",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("rgbBlueVoltage", 3.2D, 0.5D, 12.0D);

        // With the defaults, 4.0 lies above all three forward voltages, 2.1, 2.5 and 3.2, but the
        // shared 0.5 to 12.0 range lets a user set it below them.
        RGB_DIODE_VOLTAGE = b
                .comment(
                        "",
                        "MAX voltage (V) across one colour channel. A channel never burns at or below this voltage",
                        "and burns just above it (through Power Grid's thermal simulation).",
                        "Raised to a channel's forward voltage if lower.",
                        " Default: 4.0",
                        " Range: 0.5 ~ 12.0")
                .defineInRange("rgbDiodeVoltage", 4.0D, 0.5D, 12.0D);

        // Worked example: with the default 20.0, a channel carrying 10 mA is at half brightness.
        RGB_DIODE_CURRENT_MA = b
                .comment(
                        "",
                        "Current (mA) of a channel at full brightness. Brightness follows the current, so a channel",
                        "carrying half of this is at half brightness.",
                        " Default: 20.0",
                        " Range: 1.0 ~ 500.0")
                .defineInRange("rgbDiodeCurrentMilliamps", 20.0D, 1.0D, 500.0D);

        b.pop();

        b.comment("", "4-bit to 7-segment decoder settings").push("sevenSegmentDecoder");

        // Its upper bound, 100.0, is below the 500.0 allowed for segment current, so a display set
        // above 100 mA cannot be matched by this setting.
        DECODER_OUTPUT_CURRENT_MA = b
                .comment(
                        "Current (mA) every lit output of the decoder aims to deliver into a 7-segment display.",
                        "The output resistance is set from the supply voltage and segmentActivationVoltage,",
                        "so a segment gets about this current.",
                        " Default: 20.0",
                        " Range: 1.0 ~ 100.0")
                .defineInRange("decoderOutputCurrentMilliamps", 20.0D, 1.0D, 100.0D);

        // Closes the last section, leaving every push above matched by a pop before the spec is
        // built.
        b.pop();

        // build must follow every defineInRange call, because the spec is made from what the
        // builder holds at this point.
        SPEC = b.build();
    }

    /**
     * Private so the class stays a holder of static config values.
     */
    private ConfigFile() {}
}
