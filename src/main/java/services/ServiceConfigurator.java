package services;

import android.content.Context;

import app.data.FileDownloader;
import app.error.CodedException;
import app.network.NetworkType;
import app.network.ResolverType;
import app.network.UrlScheme;
import app.service.MessageService;
import app.service.WebServiceClient;
import app.support.AppConstants;

/**
 * Points the services that talk to the Aria host (messages, web calls, file downloads) at one
 * address.
 */
public final class ServiceConfigurator {

    private ServiceConfigurator() {
    }

    public static void configure(Context context, String host, ResolverType type, String port, UrlScheme protocol,
                                 NetworkType networkType) throws CodedException {
        MessageService.INSTANCE.reloadServiceWithConnectType(context, host, type, port, protocol, networkType);
        WebServiceClient.INSTANCE.reloadServiceWithConnectType(context, host, type, port, protocol, networkType);
        FileDownloader.INSTANCE.reloadServiceWithConnectType(context, host, type, port, protocol, networkType);
    }

    /**
     * The build's default host (AppConstants).
     */
    public static void configureDefaults(Context context) throws CodedException {
        configure(context, AppConstants.SERVER_HOST, ResolverType.fromName(AppConstants.HOST_TYPE),
                AppConstants.SERVER_PORT, UrlScheme.fromScheme(AppConstants.PROTOCOL), NetworkType.ANY);
    }
}
