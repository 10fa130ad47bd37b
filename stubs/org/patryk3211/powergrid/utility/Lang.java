// Stand-in for Power Grid's Lang: lang builders of plain text.
package org.patryk3211.powergrid.utility;

import net.createmod.catnip.lang.LangBuilder;

public final class Lang {
    public static LangBuilder text(String text) {
        return new LangBuilder("powergrid").text(text);
    }

    private Lang() {
    }
}
