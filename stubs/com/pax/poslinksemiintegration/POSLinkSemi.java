// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration;

import android.content.Context;

import com.pax.poscomm.utils.CommLog;
import com.pax.poscore.LogSetting;
import com.pax.poscore.commsetting.CommunicationSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out Terminal handles for a communication setting. A handle does not connect by itself:
 * each command opens a TCP connection to the setting's ip:port, sends one JSON line and reads the
 * terminal's one-line JSON answer (the simulated terminal, standin.pax.PaxTerminalSimulator,
 * speaks this).
 */
public final class POSLinkSemi {
    private static final POSLinkSemi INSTANCE = new POSLinkSemi();
    private final List<Terminal> terminals = new ArrayList<>();

    private POSLinkSemi() {
    }

    public static POSLinkSemi getInstance() {
        return INSTANCE;
    }

    public synchronized Terminal getTerminal(Context context, CommunicationSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("A communication setting is required");
        }
        Terminal terminal = new Terminal(setting);
        terminals.add(terminal);
        return terminal;
    }

    public synchronized void removeTerminal(Terminal terminal) {
        if (!terminals.remove(terminal)) {
            throw new IllegalStateException("Unknown terminal");
        }
    }

    public void setLogSetting(LogSetting logSetting) {
        CommLog.setLogSetting(logSetting);
    }
}
