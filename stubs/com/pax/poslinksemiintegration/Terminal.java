// Stand-in for part of the PAX POSLink SDK (not served), written from the app's calls: the
// client side of a semi-integrated card terminal reached over TCP (see POSLinkSemi).
package com.pax.poslinksemiintegration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscore.commsetting.CommunicationSetting;
import com.pax.poscore.commsetting.NetSetting;
import com.pax.poslinkadmin.ExecutionResult;
import com.pax.poslinkadmin.manage.InitResponse;
import com.pax.poslinkadmin.manage.ResetScreenResponse;
import com.pax.poslinksemiintegration.report.LocalDetailReportRequest;
import com.pax.poslinksemiintegration.report.LocalDetailReportResponse;
import com.pax.poslinksemiintegration.transaction.DoCreditRequest;
import com.pax.poslinksemiintegration.transaction.DoCreditResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public final class Terminal {
    private final Gson gson = new Gson();
    private final CommunicationSetting setting;
    private final Manage manage = new Manage();
    private final Transaction transaction = new Transaction();
    private final Report report = new Report();

    Terminal(CommunicationSetting setting) {
        this.setting = setting;
    }

    public Manage getManage() { return manage; }
    public Transaction getTransaction() { return transaction; }
    public Report getReport() { return report; }

    public final class Manage {
        public ExecutionResult<InitResponse> init() {
            return exchange("INIT", null, InitResponse.class);
        }

        public ExecutionResult<ResetScreenResponse> resetScreen() {
            return exchange("RESET", null, ResetScreenResponse.class);
        }
    }

    public final class Transaction {
        public ExecutionResult<DoCreditResponse> doCredit(DoCreditRequest request) {
            return exchange("DOCREDIT", request, DoCreditResponse.class);
        }
    }

    public final class Report {
        public ExecutionResult<LocalDetailReportResponse> localDetailReport(LocalDetailReportRequest request) {
            return exchange("LOCALDETAILREPORT", request, LocalDetailReportResponse.class);
        }
    }

    private <T> ExecutionResult<T> exchange(String command, Object request, Class<T> type) {
        // Any setting that is not a NetSetting, such as AidlSetting, fails here without contacting
        // anything, whereas the POSLink SDK reaches the payment app on the device over AIDL.
        if (!(setting instanceof NetSetting)) {
            return ExecutionResult.failure("NO PAYMENT SERVICE ON THIS DEVICE");
        }
        NetSetting net = (NetSetting) setting;
        JsonObject message = new JsonObject();
        message.addProperty("command", command);
        if (request != null) {
            message.add("request", gson.toJsonTree(request));
        }
        CommLog.v("send " + command + " to " + net.getIp() + ":" + net.getPort());
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(net.getIp(), Integer.parseInt(net.getPort())), net.getTimeout());
            socket.setSoTimeout(net.getTimeout());
            OutputStream out = socket.getOutputStream();
            out.write((gson.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null) {
                return ExecutionResult.failure("NO RESPONSE");
            }
            return ExecutionResult.success(gson.fromJson(line, type));
        } catch (SocketTimeoutException e) {
            return ExecutionResult.failure("TIME OUT");
        } catch (IOException | NumberFormatException e) {
            return ExecutionResult.failure("CONNECT ERROR: " + e.getMessage());
        }
    }
}
