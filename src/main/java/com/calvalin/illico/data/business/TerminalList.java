/*
 * Holds a list of terminals and returns it sorted so that default terminals come first. The sort
 * runs in place on every read, so the stored list's order changes too.
 */
package com.calvalin.illico.data.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TerminalList {

    private List<Terminal> terminals;

    private static Comparator<Terminal> DEFAULT_TERMINAL = new Comparator<Terminal>() {
        @Override
        public int compare(Terminal t1, Terminal t2) {
            // The arguments are swapped, so the order is descending: with Boolean values, true
            // comes before false and default terminals lead.
            return t2.isDefaultTerminal().compareTo(t1.isDefaultTerminal());
        }
    };

    public List<Terminal> getTerminals() {
        if (terminals == null) {
            // A null list gives a fresh empty list that is not stored.
            return new ArrayList<>();
        } else {
            Collections.sort(terminals, DEFAULT_TERMINAL);
            return Collections.unmodifiableList(terminals);
        }
    }

}
