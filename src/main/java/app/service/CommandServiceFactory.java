/*
 * Static entry point that routes each service call by the AppSettings.tap2Phone flag. When the
 * flag is set, calls go to AriaConnector.INSTANCE; otherwise they go to WebServiceClient.INSTANCE
 * and its connection manager. Operations with no implementation on the chosen side only log an
 * error: init outside tap2Phone mode, and start and stop inside it. The flag is read on every
 * call, so changing it changes the route of later calls.
 */
package app.service;

import android.content.Context;

import app.cashbox2.AppSettings;
import app.command2.ResponseMessage;
import app.error.CodedException;
import app.log.Logger;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;

import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

public class CommandServiceFactory {

    public static final String TAG = "CommandServiceFactory";

    public static void init(Context context) throws Exception {
        if (AppSettings.tap2Phone) {
            AriaConnector.INSTANCE.connectIfNeeded(context);
        } else {
            Logger.getInstance().error(TAG, "Method init is not implemented");
        }
    }

    public static void connect(Context context,
                               String address,
                               ResolverType addressType,
                               String port,
                               UrlScheme protocol,
                               NetworkType connectType) throws Exception {

        if (AppSettings.tap2Phone) {
            // connectType is not passed on along this path; only the web client uses it.
            AriaConnector.INSTANCE.connect(
                    context, address, addressType, port, protocol
            );
        } else {
            WebServiceClient.INSTANCE.reloadServiceWithConnectType(context, address, addressType, port, protocol, connectType);
        }
    }

    public static ResponseMessage exchangeMessages(Context context, List<TerminalMessage> messagesList) throws CodedException {
        if (AppSettings.tap2Phone) {
            return AriaConnector.INSTANCE.exchangeMessages(messagesList);
        } else {
            // The web client retries until an attempt succeeds or an exception escapes its error
            // handling.
            return WebServiceClient.INSTANCE.sendMessages(context, messagesList);
        }
    }

    public static void start() {
        if (AppSettings.tap2Phone) {
            Logger.getInstance().error(TAG, "Method start is not implemented");
        } else {
            WebServiceClient.INSTANCE.getConnectionManager().start();
        }
    }

    public static void stop() {
        if (AppSettings.tap2Phone) {
            Logger.getInstance().error(TAG, "Method stop is not implemented");
        } else {
            WebServiceClient.INSTANCE.getConnectionManager().stop();
        }
    }
}
