/*
 * Keeps one cashbox transport that matches the current settings and runs it on its own thread.
 * updateSettings ignores null or unchanged settings. Otherwise it stores them, stops the old
 * transport, builds a new one by protocol and communication type, and starts it. Each update
 * creates a new transport object, so setCashboxHandler has to be called again after a successful
 * update.
 */
package cashbox3;

import android.content.Context;
import android.util.Log;

import app.log.Logger;
import app.transport.TransportException;

import cashbox.Converter;

import com.sdk.common.CashboxSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransportManager {
    private AbstractCashboxTransport transport;
    private final String logTag = EthernetTransport.class.getName();
    /**
     * True from the moment a transport thread is launched until stopTransport clears it.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private CashboxSettings settings;

    public AbstractCashboxTransport getTransport() {
        return transport;
    }

    /**
     * Create and init transport component.
     * @throws TransportException If settings not provided or can't create specified transport.
     */
    private void createTransport(Context context) throws TransportException {
        // Reads the stored settings field, so updateSettings has to assign it before calling here.
        CashboxSettings.ECRSettings ecr = settings.getEcrSettings();

        if (ecr.getCashRegisterProtocol() == null)
            throw new TransportException(TransportException.ErrorCode.ECR_SETTINGS_IS_NULL, 0);

        switch (ecr.getCashRegisterProtocol()) {
            case PRIVAT:
                switch (ecr.getCommunicationType()) {
                    case USB:
                        transport = new UsbTransport(settings.getComUsbSettings());
                        break;
                    case COM:
                        transport = new SerialTransport(settings.getComUsbSettings());
                        break;
                    case ETHERNET:
                        transport = new EthernetTransport(settings.getEthernetSettings());
                        break;
                    default:
                        throw new TransportException(TransportException.ErrorCode.PRIVAT_TRANSPORT_ERROR, 0);
                }
                break;
            case ASAP:
                transport = new CashboxTransport(context, settings);
                break;
            // ARIAPILOT uses UsbPilotTransport for both USB and COM; any other communication type
            // throws.
            case ARIAPILOT:
                switch (ecr.getCommunicationType()) {
                    case USB:
                    case COM:
                        transport = new UsbPilotTransport(settings.getComUsbSettings());
                        break;
                    default:
                        throw new TransportException(TransportException.ErrorCode.TRANSPORT_IS_NULL, 0);
                }
                break;
            default:
                throw new TransportException(TransportException.ErrorCode.PROTOCOL_ERROR, 0);

        }
    }

    public void setCashboxHandler(Converter cashboxHandler) {
        // A handler set while no transport exists is dropped, not kept for later.
        if(transport != null)
            transport.setHandler(cashboxHandler);
    }

    /**
     * Update transport associated settings and process task flow.
     *
     * @param settings CashboxSettings object for other side.
     * @return true - if settings have changed and the transport was restarted.
     */
    public boolean updateSettings(CashboxSettings settings, Context context) {
        if (settings == null || settings.getEcrSettings() == null) {
            Logger.getInstance().warn(logTag, "Transport was not set due empty settings");
        } else if (this.settings == null || !settings.equals(this.settings)) {
            Logger.getInstance().debug(logTag, "Transport be updated. Settings has changed.");

            // The settings are stored before the rebuild. After a failed create or start, a second
            // call with the same settings returns false without retrying, and the field may still
            // hold the stopped old transport.
            this.settings = settings;

            try {
                stopTransport();
                createTransport(context);
                startTransport();

                return true;
            } catch (TransportException e) {
                Logger.getInstance().warn(logTag, "Failed too start transport: "+Log.getStackTraceString(e));
            }
        }

        return false;
    }

    /**
     * Run transport process if specified transport exists and not started.
     *
     * @throws TransportException If can't start transport - transport is null.
     */
    private void startTransport() throws TransportException {
        if (transport == null)
            throw new TransportException(TransportException.ErrorCode.TRANSPORT_IS_NULL, 0);

        // compareAndSet lets only one caller launch a thread until stopTransport clears the flag;
        // the transport itself is the Runnable, so its run holds the receive loop.
        if (started.compareAndSet(false, true))
            new Thread(transport).start();
    }

    /**
     * Stop transport process. Clear started state, close socket or usb port connection
     * depending on transport type.
     */
    public void stopTransport() {
        // onStop only clears the running state and closes the port or socket. There is no wait for
        // the old thread, so it may still be ending when the next transport starts.
        if (transport != null)
            transport.onStop();

        started.set(false);
    }
}
