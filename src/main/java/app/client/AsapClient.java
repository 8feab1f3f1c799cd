/*
 * Singleton client that drives a three-state handshake (NEED_INIT, then NEED_AUTH, then
 * READY_XCHG) against a card-terminal service and then runs request/response transactions on a
 * cached thread pool. Every request claims one shared slot (requestInProgress and lastRequest,
 * guarded by lock), and runTransaction releases it in its finally block. Configuration setters
 * refuse to run while the slot is held. Inside a transaction, init, auth and exchange errors move
 * the shared state back to an earlier step and the loop retries until the transaction completes or
 * times out. An optional background loop repeatedly sends ExchangeRequest so that host-data
 * traffic from the terminal is forwarded through hostDataExchanger.
 */
package app.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.ReformatRequestFields;
import com.torrovik.asap.protocol.ReformatResponseFields;
import com.torrovik.asap.protocol.request.ExchangeRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.ExchangeResponse;
import com.torrovik.asap.protocol.response.Response;

import org.jetbrains.annotations.NotNull;

import errors.AbortException;
import errors.AuthRequiredException;
import errors.BusyException;
import errors.DataExchangeRequiredException;
import errors.InitRequiredException;
import errors.NoDataException;
import errors.ProtocolException;
import errors.RetryException;

import app.security2.CertificateChains;
import app.security2.RsaCipher;
import app.crypto2.CryptoProvider;
import app.crypto2.RsaProvider;
import app.crypto2.Sha1RsaProvider;
import app.crypto2.VersionedProvider;
import util.DebugLog;
import util.PrefsUtil;
import util.XmlMapperFactory;
import sdk.exceptions.HardwareException;
import sdk.exceptions.PasswordException;
import sdk.exceptions.SdkException;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client library. For interaction with Aria terminal.
 */
public class AsapClient {

    /**
     * Version used to pick the message provider in setSettings and loadSettings, and to
     * deserialize responses in runTransaction.
     */
    public static final String CLIENT_VERSION = "2.1";
    /**
     * Written as a literal equal to PROTOCOL_VERSION + ":" + CLIENT_VERSION, so it must be edited
     * by hand when either of those changes.
     */
    public static final String VERSION_INFO = "0.2.6:2.1";

	/**
	 * Action for broadcast of finish message to the client application
	 */
	public static final String FINISH_BROADCAST_ACTION = "com.torrovik.asap.client.ASAPClient.FINISH_ACTION";

	public static final String CASHBOX_SERVICE_CLASS = "com.torrovik.cardterminal.CashboxService";

	public static final int NO_VALUE = -1;
	/**
	 * Static and mutable, so setLogTag changes the tag for every instance at once.
	 */
	public static String LOG_TAG = "com.torrovik.asap.client.a";
	/**
	 * Appears only in the timeout error text; isTimedOut compares against
	 * TransportConfig.getTimeout().
	 */
	public static final long TRANSACTION_TIMEOUT_MS = 60000;
	/**
	 * Static, so it is shared by every instance: runTransaction clears it at start, and
	 * completion, stopTransaction and awaitLatch set it, which makes a running transaction return
	 * at its next loop check.
	 */
	public static AtomicBoolean transactionFinished = new AtomicBoolean(false);
	public static final String PROTOCOL_VERSION = "0.2.6";
	public static final String[] SUPPORTED_VERSIONS = {"2.0", "2.1"};

	// Max number of attempts to run transaction
	public static final int MAX_ATTEMPTS=3;
	/**
	 * initConnection makes this many attempts in total, with a 2000 ms pause between failures.
	 */
	public static final int INIT_RETRIES=3;
	/**
	 * Created eagerly, but the constructor stays public, so other instances can exist and will
	 * share the static flags.
	 */
	public static final AsapClient INSTANCE = new AsapClient();

	/**
	 * Used both for the settings launch intent and as the package of the cashbox service
	 * component.
	 */
	public String cardTerminalPackage = "com.torrovik.cardterminal";

	/**
	 * Transport.
	 */
	public Transport transport;

	/**
	 * Format of messages.
	 */	
	public CryptoProvider messageFormat = new RsaProvider(null);

	/**
	 * Current state of client.
	 */
	public enum ClientState {
		/**
		 * Declaration order matches the normal progression; initConnection and authenticate move
		 * the state forward, and protocol errors move it back.
		 */
		NEED_INIT, NEED_AUTH, READY_XCHG;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ClientState[] getAll() {
            return new ClientState[]{NEED_INIT, NEED_AUTH, READY_XCHG};
        }
    }
	/**
	 * Read and written by transaction threads without holding lock; reset returns it to NEED_INIT.
	 */
	public ClientState state = ClientState.NEED_INIT;

	/**
	 * Re-created on every authenticate call and closed by reset.
	 */
	public Authenticator<Body.Field_V2> authenticator;
	/**
	 * Re-created on every init attempt and closed by reset.
	 */
	public InitExchanger<Body.Field_V2> initializer;
	public Exchanger<Body.Field_V2, ?> exchanger;

	/**
	 * Certificates: device.
	 */
	public List<Certificate> dataFields;
	/**
	 * Certificates: server.
	 */
	public List<Certificate> responseFields;
	/**
	 * Settings: client private key.
	 */
	public RSAPrivateKey settings;
	/**
	 * Sent as an intent extra each time startCashboxService runs.
	 */
	public String clientAppPackage = "";
	public String clientAppActivity = "";

	/**
	 * Status of operation.
	 */
	public boolean requestInProgress;

	/**
	 * Guards requestInProgress, lastRequest and the configuration fields written by the setters.
	 */
	public final Object lock = new Object();

	/**
	 * Result of the init exchange; supplies the negotiated version used to serialize and
	 * deserialize requests, and the server certificate chain.
	 */
	public InitExchanger.InitResult exchangeContext;
	/**
	 * Produced by authenticate and passed to every later exchange and host-data call; reset clears
	 * it.
	 */
	public Authenticator.AuthRandoms dataExchange;
	/**
	 * When null, runHostDataExchange throws and setHostDataExchanger stops the background loop.
	 */
	public HostDataProcessor hostDataExchanger;

	/**
	 * Strict validation of requests and responses.
	 */
	public boolean strictMode = true;

	/**
	 * Each executeAsync call submits one runTransaction task here.
	 */
	public ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	/**
	 * True while the background exchange thread is alive; the thread clears it itself when it
	 * exits.
	 */
	public AtomicBoolean exchangeRunning = new AtomicBoolean(false);
	/**
	 * Checked only between loop iterations, so a stop takes effect after the current exchange and
	 * sleep finish.
	 */
	public AtomicBoolean exchangeStopRequested = new AtomicBoolean(false);
	/**
	 * Lets acquireRequestSlot tell whether the current holder is an ExchangeRequest, which a new
	 * request may wait for.
	 */
	public Request lastRequest = null;
	public Thread exchangeThread = null;

	public AsapClient() {
		transport = TransportConfig.ClientTransportFactory.createClientTransport();
	}

	public static AsapClient getInstance() {
		return INSTANCE;
	}

	public static void setLogTag(String logTag) {
		LOG_TAG = logTag;
	}

	public void release() {
	}

	/**
	 * Set settings.
	 */
	public void setSettings(@NotNull RSAPrivateKey settings) throws BusyException {
		// The busy check is made before taking lock, so a request that starts in between is not
		// rejected.
		checkNotBusy();
		synchronized (lock) {
			this.settings = settings;
			// CLIENT_VERSION is a constant, so which branch runs depends only on the
			// VersionedProvider constants; if neither matches, messageFormat keeps its previous
			// provider.
			if (CLIENT_VERSION.compareTo(VersionedProvider.version20) == 0) {
				messageFormat = new RsaProvider(this.settings);
			} else if (CLIENT_VERSION.compareTo(VersionedProvider.version21) == 0) {
				messageFormat = new Sha1RsaProvider(this.settings, 0);
			}
		}
	}

	/**
	 * Read settings
	 */
	public void loadSettings(@NotNull String path) throws PasswordException, BusyException {
		checkNotBusy();
		synchronized (lock) {
			try {
				// The provider is rebuilt only after parsing succeeds; on PasswordException
				// settings is cleared, but messageFormat keeps the provider built earlier.
				this.settings = RsaCipher.parsePublicKey(path);
				if (CLIENT_VERSION.compareTo(VersionedProvider.version20) == 0) {
					messageFormat = new RsaProvider(this.settings);
				} else if (CLIENT_VERSION.compareTo(VersionedProvider.version21) == 0) {
					messageFormat = new Sha1RsaProvider(this.settings, 0);
				}
			} catch (PasswordException e) {
				this.settings = null;
				throw e;
			}
		}
	}

	/**
	 * Set data fields.
	 */
	public void setDataFields(@NotNull List<Certificate> dataFields) throws HardwareException, BusyException {
		checkNotBusy();
		// Verification runs before the assignment, so a rejected chain leaves the previously set
		// dataFields in place.
		CertificateChains.verifyChain(dataFields);
		synchronized (lock) {
			this.dataFields = dataFields;
		}
	}

	/**
	 * Read data fields
	 */
	public void loadDataFields(@NotNull String path) throws HardwareException, BusyException {
		checkNotBusy();
		synchronized (lock) {
			// Assigned before verification and reset to null on failure, so a failed load leaves
			// no chain at all, unlike setDataFields.
			this.dataFields = CertificateChains.parseChain(path);
			try {
				CertificateChains.verifyChain(this.dataFields);
			} catch (HardwareException e) {
				this.dataFields = null;
				throw e;
			}
		}
	}

	/**
	 * Get response fields for client
	 *
	 * @return Server x.509 responsefields (x509 certificate chain)
	 */
	public List<Certificate> getResponseFields(Context context) throws SdkException {
	    // Claims the slot directly instead of through acquireRequestSlot, so it never waits behind
	    // an exchange and fails at once with BusyException.
	    startCashboxService(context);
		synchronized (lock) {
			if (requestInProgress) {
				throw new BusyException("Other request in progress", 0);
			}
			requestInProgress = true;
		}
		try {
			// From a fresh client this takes two passes: NEED_INIT becomes NEED_AUTH after
			// initConnection, then READY_XCHG after authenticate. An InitRequiredException during
			// auth sends it back to NEED_INIT; any other exception leaves the loop.
			while (true) {
				switch (state) {

					case NEED_INIT:
						initConnection(context);
						break;

					case NEED_AUTH:
						authenticate(context);
						break;

					case READY_XCHG:
						break;

					default:
						throw new SdkException("Critical error: client logic error.", 0);
				}
				if (state == ClientState.READY_XCHG)
					break;
			}
			// responseFields is filled from the init exchange's certificate chain.
			return CertificateChains.normalizeChain(responseFields);
		} finally {
			// Runs on success and on failure, so a failed handshake does not leave the slot held.
			synchronized (lock) {
				requestInProgress = false;
			}
		}
	}

	/**
	 * Set transport with which communication to server will be performed
	 */
	public void setTransport(Transport transport) throws BusyException {
		checkNotBusy();
		synchronized (lock) {
			this.transport = transport;
		}
	}

	/**
	 * Set format of messages
	 */
	public void setMessageFormat(@NotNull CryptoProvider messageFormat) throws BusyException {
		checkNotBusy();
		synchronized (lock) {
			this.messageFormat = messageFormat;
			// The stored key is dropped because it belonged to the replaced provider; call
			// setSettings or loadSettings again to bind a key.
			this.settings = null;
		}
	}

	/**
	 * Set strict mode of validation of requests and responses
	 *
	 * Default: true
	 */
	public void setStrictMode(boolean strictMode) throws BusyException {
		checkNotBusy();
		synchronized (lock) {
			this.strictMode = strictMode;
		}
	}

	public void setClientAppPackage(String clientAppPackage) {
		this.clientAppPackage = clientAppPackage;
	}

	public void setClientActivity(String clientActivity) {
		this.clientAppActivity = clientActivity;
	}

	
	public void setCardTerminalPackage(String cardTerminalPackage) {
		this.cardTerminalPackage = cardTerminalPackage;
	}

	public String getCardTerminalPackage() {
		return cardTerminalPackage;
	}

	/**
	 * The toast is posted to the main looper because Toast needs a looper thread and this may be
	 * called from any thread.
	 */
	public void openCardTerminalSettings(@NotNull Context context){
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(getCardTerminalPackage());
		if (intent == null) {
			new Handler(Looper.getMainLooper()).post(() -> showCannotStartToast(context));
		} else {
			// Android requires NEW_TASK when an activity is started from a context that is not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("SETTINGS", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Show toast that card terminal can't start
	 * @param context android context
	 */
	public static void showCannotStartToast(Context context) {
		Toast toast = Toast.makeText(context, "Cannot start Aria.POS", Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Enable logging.
	 */
	public void enableLogging(Context context) {
		// Only writes the LOG_ENABLE preference; other code has to read it for logging to change.
		PrefsUtil.putBooleanPref(context, "LOG_ENABLE", true);
	}

	/**
	 * Disable logging.
	 */
	public void disableLogging(Context context) {
		PrefsUtil.putBooleanPref(context, "LOG_ENABLE", false);
	}

    /**
     * Set log level
     */
	public void setLogLevel(int logLevel) {
        // The value is passed to CertificateChains.setTimeOffsetHours; nothing else here uses it.
        CertificateChains.setTimeOffsetHours(logLevel);
	}

    /**
     * A null processor asks the running loop to stop. A non-null one starts the loop, using
     * timeout as the sleep between polls.
     */
    public void setHostDataExchanger(Context context, HostDataProcessor hostDataExchanger, int timeout) throws BusyException {
        checkNotBusy();
        DebugLog.info(context, LOG_TAG, "setHostDataExchanger - " + hostDataExchanger);
        synchronized (lock) {
            this.hostDataExchanger = hostDataExchanger;
            if (hostDataExchanger == null) {
                exchangeStopRequested.set(true);
            } else {
                startExchangeThread(context, timeout);
            }
        }
    }

	/**
	 * Does not start the cashbox service, unlike executeInternal; uses a 500 ms read timeout.
	 */
	public <T_RESPONSE extends Response> void execute(Context context, Request request, Class<T_RESPONSE> responseType) throws BusyException {
		executeAsync(context, request, responseType, 500);
	}

	/**
	 * May block or throw BusyException inside acquireRequestSlot; once the slot is claimed,
	 * runTransaction is responsible for releasing it.
	 */
	public <T_RESPONSE extends Response> void executeAsync(Context context, Request request, Class<T_RESPONSE> responseType, int readTimeout) throws BusyException {
		DebugLog.info(context, LOG_TAG,"execute");

		acquireRequestSlot(context, request);

		executor.submit(() -> runTransaction(context, request, readTimeout, responseType));
	}

	/**
	 * Synchronized on the instance, so sync calls from callers and from the exchange loop run one
	 * at a time.
	 */
	public synchronized <T_RESPONSE extends Response> T_RESPONSE executeSync(Context context, Request request, Class<T_RESPONSE> responseType) throws SdkException {
		return executeSyncWithTimeout(context, request, responseType, 500);
	}

	/**
	 * Turns the callback-based transaction into a blocking call: the callback records the result
	 * or error and counts the latch down; onWait is ignored.
	 */
	public synchronized <T_RESPONSE extends Response> T_RESPONSE executeSyncWithTimeout(Context context, Request request, Class<T_RESPONSE> responseType, int readTimeout) throws SdkException {
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] error = new Throwable[1];
		final Response[] result = new Response[1];

		request.setCallback(new Request.RequestCallback() {
			@Override
			public void onComplete(Response response) {
				result[0] = response;
				latch.countDown();
			}

			@Override
			public void onError(Throwable e) {
				error[0] = e;
				latch.countDown();
			}

			@Override
			public void onWait(Request.WaitInfo waitInfo) {

			}
		});

		// If this throws, for example BusyException, no transaction was queued and the latch is
		// never awaited.
		executeInternal(context, request, responseType, readTimeout);
		awaitLatch(latch);

		if (error[0] != null) {
			// A message is carried over as text; an error without a message is wrapped as the
			// cause.
			String message = error[0].getMessage();
			if (message != null) {
				throw new SdkException(message, 0);
			}
			throw new SdkException("Execute exception:", error[0], 0);
		}
		// Unchecked cast; the callback may deliver null, and ExchangeRequest transactions always
		// complete with null.
		return (T_RESPONSE) result[0];
	}

	/**
	 * Returns as soon as the transaction is queued, after the library check and service start in
	 * executeInternal.
	 */
	public <T_RESPONSE extends Response> void executeAndWait(Context context, Request request, Class<T_RESPONSE> responseType) throws SdkException {
		executeInternal(context, request, responseType, 500);
	}

	public <T_RESPONSE extends Response> void executeInternal(Context context, Request request, Class<T_RESPONSE> responseType, int timeout) throws SdkException {
	    // Runs the required-library check first, then starts the cashbox service, then queues the
	    // request.
	    XmlMapperFactory.checkRequiredLibraries(context);

	    startCashboxService(context);
		executeAsync(context, request, responseType, timeout);
	}

	/**
	 * Sends finish broadcast message to the client application
	 */
	public void sendFinishBroadcast(Context context) {
		// The intent has no component, so it reaches any receiver registered for
		// FINISH_BROADCAST_ACTION.
		Intent intent = new Intent();
		intent.setAction(FINISH_BROADCAST_ACTION);
		context.sendBroadcast(intent);
	}

	public void startExchangeThread(Context context, int readTimeout) {
        // Cleared first so that a pending stop request is cancelled even when the thread is
        // already running.
        exchangeStopRequested.set(false);
        if (!exchangeRunning.get()) {
			DebugLog.info(context, LOG_TAG,"Start exchange");
            exchangeThread = new Thread(() -> runExchangeLoop(context, readTimeout));
            exchangeThread.start();
            exchangeRunning.set(true);
        }
	}

	/**
	 * Each round sends one ExchangeRequest with a fixed 500 ms read timeout, then sleeps
	 * readTimeout ms.
	 */
	public final void runExchangeLoop(Context context, int readTimeout) {
        while (!exchangeStopRequested.get()) {
            try {
                executeSyncWithTimeout(context, new ExchangeRequest(), ExchangeResponse.class, 500);
            } catch (BusyException e) {
				DebugLog.info(context, LOG_TAG,"execute exchange not need");
            } catch (SdkException e) {
				DebugLog.info(context, LOG_TAG,"execute exchange exception - " + e.getMessage());
            }
            try {
                Thread.sleep(readTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
		DebugLog.info(context, LOG_TAG,"Stop exchange");
        exchangeRunning.set(false);
    }

	/**
	 * Runs one request through the state machine on a pool thread until a callback fires, the
	 * shared finished flag is set, or the transport timeout passes.
	 */
	public final void runTransaction(Context context, Request request, int timeout,  Class<? extends Response> responseType) {
		Exchanger<Body.Field_V2, ?> tExchanger = null;
		boolean checkExchangeRequired = false;
		long startTime = 0;

		try {
			transactionFinished.set(false);
			DebugLog.info(context, LOG_TAG,"-------------------- TRANSACTION BEGIN ---------------------");
			startTime = System.currentTimeMillis();

			while(true) {
				// An external stop returns without calling any callback; the finally block still
				// frees the slot.
				if (transactionFinished.get()) {
					return;
				}

				// The plain Exception is caught below and reported through onError.
				if (isTimedOut(startTime)) {
					throw new Exception("Transaction timeout [" + TRANSACTION_TIMEOUT_MS + "] is happend");
				}

				DebugLog.verbose(context, LOG_TAG,"currentState=" + this.state);
				switch (state) {
					case NEED_INIT:
						request.getCallback().onWait(Request.WaitInfo.INIT);
						initConnection(context);
						continue;

					case NEED_AUTH:
						request.getCallback().onWait(Request.WaitInfo.AUTH);
						authenticate(context);
						continue;

					case READY_XCHG:
						boolean needRepeat = true;
						// An ExchangeRequest only drains host data and completes with null.
						// Afterwards needRepeat is false, the loop continues, and the finished
						// check at the top returns.
						if (request instanceof ExchangeRequest) {
							try {
								runHostDataExchange(context, dataExchange, timeout);
								needRepeat = false;
							} catch (InitRequiredException | ProtocolException e) {
								// Both error types force a fresh init on the next pass; an auth
								// error only repeats authentication.
								state = ClientState.NEED_INIT;
								continue;
							} catch (AuthRequiredException aEx) {
								state = ClientState.NEED_AUTH;
								continue;
							}
							request.getCallback().onComplete(null);
							transactionFinished.set(true);
						}

						if (needRepeat) {
							// Ping mode: after a retry, wait or data-exchange signal, it waits 500
							// ms and reuses the existing exchanger instead of building a new one.
							if (checkExchangeRequired) {
								try {
									Thread.sleep(500);
								} catch(Exception e) {
								}

								DebugLog.verbose(context, LOG_TAG,"c -> s (PING)");
							} else {
								DebugLog.debug(context, LOG_TAG,"c -> s (XCHG): " + request.toString());
								// A new exchanger is built only on the first send, or after an
								// error has reset checkExchangeRequired to false.
								tExchanger = new Exchanger<>(context, checkExchangeRequired, responseType, messageFormat, timeout);
							}
						} else {
                            continue;
                        }
						break;

					default:
						throw new SdkException("Critical error: client logic error.", 0);
				}

				SdkException exception = null;
				Response response = null;
				try {
					// Serialized for the version negotiated during init, so exchangeContext must
					// already be set, which the NEED_INIT step guarantees.
					response = tExchanger.exchange(ReformatRequestFields.serialize(request, exchangeContext.getVersion(), strictMode), dataExchange, transport);
				} catch (RetryException e) {
					// Switches to ping mode and loops without changing state.
					checkExchangeRequired = true;
					continue;
				} catch(InitRequiredException iEx) {
					// Keeps the exception only for the warning below; the changed state makes the
					// loop repeat init or auth.
					exception = iEx;
					state = ClientState.NEED_INIT;
					checkExchangeRequired = false;
				} catch(ProtocolException pEx) {
					exception = pEx;
					state = ClientState.NEED_INIT;
					checkExchangeRequired = false;
				} catch(AuthRequiredException aEx) {
					exception = aEx;
					state = ClientState.NEED_AUTH;
					checkExchangeRequired = false;
				} catch(DataExchangeRequiredException dEx) {
					DebugLog.verbose(context, LOG_TAG,"Need dataExchange");
					// Host data is drained before polling again in ping mode; failures here leave
					// the transaction through the outer catch.
					runHostDataExchange(context, dataExchange, timeout);
					checkExchangeRequired = true;
					continue;
				}

				if (state != ClientState.READY_XCHG) {
					String ex = exception == null ? "" : Log.getStackTraceString(exception);
					DebugLog.warn(context, LOG_TAG,"c <- s (XCHG): next state is '" + state + "' because got exception: " +ex);
                    continue;
				}
				// A wait response keeps polling and tells the caller it is waiting; any other
				// response, including null, is converted from the negotiated version to
				// CLIENT_VERSION and completes the transaction.
				if (response != null && response.isWait()) {
					checkExchangeRequired = true;
					request.getCallback().onWait(Request.WaitInfo.XCHG);
				} else {
					response = ReformatResponseFields.deserialize(response, CLIENT_VERSION, exchangeContext.getVersion());
					DebugLog.debug(context, LOG_TAG,"c <- s (XCHG): " + (response == null ? "null" : response.toString()));
					request.getCallback().onComplete(response);
					transactionFinished.set(true);
					break;
				}
			}
		} catch (AbortException e) {
			// An abort is reported with a fixed message about sending INIT, not with the original
			// exception.
			request.getCallback().onError(new SdkException("Failed to send INIT message. There are connection`s problem  or wrong server`s settings: cash mode property must be ON.", 0));
		} catch (Exception e) {
			// Exhausted init retries, timeouts and other errors all end here with onError.
			String cState = state.toString();
			String message = e.getMessage();
			if (e.getCause() != null) {
				DebugLog.warn(context, LOG_TAG,e.getCause().toString());
			}
			DebugLog.warn(context, LOG_TAG,String.format("Failed to execute %s. Get error: %s", cState, (message == null ? "" : message)));
			request.getCallback().onError(e);
		} finally {
			// Always frees the slot, so a waiting acquireRequestSlot caller can proceed.
			synchronized (lock) {
				lastRequest=null;
				requestInProgress = false;
			}
			transactionFinished.set(true);
			DebugLog.info(context, LOG_TAG,"--------------------- TRANSACTION END ----------------------");
		}
	}

	/**
	 * Claims the slot or throws BusyException. A non-exchange request that finds an
	 * ExchangeRequest running polls every 200 ms until that one finishes. For example, while the
	 * loop's exchange holds the slot, a user request waits; while a user request holds it, the
	 * loop's ExchangeRequest is refused.
	 */
	public final void acquireRequestSlot(Context context, Request request) throws BusyException {
		DebugLog.info(context, LOG_TAG, "isRequestInProgressOrWait: requestInProgress = "+requestInProgress+"; lastRequestProgress = "+lastRequest + "; request = "+request);
		synchronized (lock) {
			if (!requestInProgress) {
				lastRequest = request;
				requestInProgress = true;
				return;
			}
		}

		if (request instanceof ExchangeRequest || !(lastRequest instanceof ExchangeRequest)) {
			throw new BusyException(0);
		} else {
			DebugLog.info(context, LOG_TAG, "isRequestInProgressOrWait: need wait exchange end");
			while (true) {
				synchronized (lock) {
					if (!requestInProgress) {
						lastRequest = request;
						requestInProgress = true;
						break;
					}
				}
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}
	}

	public final boolean isRequestInProgress() {
		synchronized (lock) {
			return requestInProgress;
		}
	}

	/**
	 * For example, if getTimeout() returned 30000, a transaction started at time t would time out
	 * at its first check after t + 30000 ms.
	 */
	public final boolean isTimedOut(long startTime) {
		long currentTime = System.currentTimeMillis();
		return currentTime - startTime > TransportConfig.getTimeout();
	}

	public final void checkNotBusy() throws BusyException {
		if (isRequestInProgress()) {
			throw new BusyException("Other request in progress", 0);
		}
	}

	/**
	 * Waits at most twice the transport timeout. When no callback arrives in that time, the
	 * transaction is asked to stop and releases the request slot itself.
	 */
	public final void awaitLatch(CountDownLatch latch) throws SdkException {
		// Waits twice the transport timeout; the slot is freed here only if a callback arrived.
		boolean completed = false;
		try {
			completed = latch.await(TransportConfig.getTimeout() * 2L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new SdkException("Sync request: wait interrupt", 0);
		} finally {
			if (completed) {
				synchronized (lock) {
					lastRequest = null;
					requestInProgress = false;
				}
			}
			// Set in both cases, so a transaction still running after a timeout returns at its
			// next loop check.
			transactionFinished.set(true);
		}
		if (!completed) {
			throw new SdkException("Sync request: wait timeout", 0);
		}
	}

	public final void initConnection(Context context) throws SdkException {
		// Attempts count 3, 2, 1; the third failure is rethrown, so at most two 2000 ms pauses
		// occur, and only SdkException is retried.
		for (int numTries = INIT_RETRIES; numTries > 0; numTries--) {
			try {
				initializer = new InitExchanger<>(context);
				// The device chain and message format set earlier are what the init exchange
				// sends.
				exchangeContext = initializer.exchange(dataFields, messageFormat, transport);
				responseFields = exchangeContext.certChain;
				break;
			} catch (SdkException e) {
				DebugLog.warn(context, LOG_TAG,"ASAPException: " + e);
				if (numTries <= 1)
					throw e;
				try {
					Thread.sleep(2000);
				} catch (Exception e1) {
				}
			}
		}
		// Reached only after a successful attempt, because the last failure is rethrown.
		state = ClientState.NEED_AUTH;
	}

	public final void authenticate(Context context) throws SdkException {
		// Only InitRequiredException is absorbed, by falling back to NEED_INIT; other
		// SdkExceptions go to the caller.
		authenticator = new Authenticator<>(context, messageFormat);
		try {
			dataExchange = authenticator.exchange(exchangeContext, messageFormat, transport);
		} catch (InitRequiredException initReqEx) {
			state = ClientState.NEED_INIT;
			return;
		}
		state = ClientState.READY_XCHG;
	}

	public final void runHostDataExchange(Context context, Authenticator.AuthRandoms dataExchange, int timeout) throws SdkException {
	    if (hostDataExchanger == null) {
	        throw new SdkException("Host data exchanger not set", 0);
        }
    	// Loops until the terminal reports no data; errors from the get step other than
    	// NoDataException propagate to runTransaction.
    	while (true) {
			GetDataExchanger<Body.Field_V2> getDataExchanger = new GetDataExchanger<>(context, messageFormat, timeout);
			GetDataExchangeResponse hostDataResponse;
			try {
				hostDataResponse = getDataExchanger.exchange(dataExchange, transport);
			} catch (NoDataException ex) {
				return;
			}
			HostData hostData = new HostData(hostDataResponse.getHttpAddress(), hostDataResponse.getHttpMethod(), hostDataResponse.getHttpHeader(), hostDataResponse.getHttpDataBytes());
			DebugLog.debug(context, LOG_TAG,"hostDataResponse: " + hostData);

			try {
				// A failed process call skips the reply for this item and asks the terminal for
				// the next one.
				hostData = hostDataExchanger.process(hostData);
			} catch (SdkException e) {
				DebugLog.warn(context, LOG_TAG,"ASAPException: " + e);
				continue;
			}
			DebugLog.debug(context, LOG_TAG,"hostDataExchanger.exchange return: " + hostData);
			SetDataExchangeClient<Body.Field_V2> setDataExchanger = new SetDataExchangeClient<>(context, messageFormat, timeout);
			try {
				// The processed payload is sent as Base64 together with its error value; a send
				// failure is logged, and the loop goes on.
				setDataExchanger.exchange(hostData.getDataAsBase64(), hostData.getError(), dataExchange, transport);
			} catch (SdkException e) {
				DebugLog.warn(context, LOG_TAG,"ASAPException: " + e);
			}
		}
	}

	/**
	 * Sends signal to the cashbox service to start it if it wasn't started
	 */
	public void startCashboxService(Context context) {
		DebugLog.info(context, LOG_TAG,"===================== NEW ASAP CLIENT ======================");
		DebugLog.info(context, LOG_TAG,"ASAP versions: library-1.5.37 protocol-" + PROTOCOL_VERSION + " client-" + CLIENT_VERSION);
	    DebugLog.debug(context, LOG_TAG,String.format("Transport: %s", transport.getType().name()));

		// Explicit component, so only the service in the configured terminal package is started.
		ComponentName componentName = new ComponentName(getCardTerminalPackage(), CASHBOX_SERVICE_CLASS);
		Intent startServiceIntent = new Intent();
		startServiceIntent.putExtra("CLIENT_APP_PACKAGE", clientAppPackage);
		startServiceIntent.putExtra("CLIENT_APP_PACKAGE_ACTIVITY", clientAppActivity);

		startServiceIntent.setComponent(componentName);

		// From Android O on, background code must use startForegroundService to start a service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(startServiceIntent);
		} else {
			context.startService(startServiceIntent);
		}
	}

	/**
	 * Sets the shared finished flag, stops the transport, and asks the exchange loop to end if it
	 * is running.
	 */
	public void stopTransaction(){
		transactionFinished.set(true);
		if(transport!=null){
			transport.stop();
		}
		if (exchangeRunning.get()) {
			exchangeStopRequested.set(true);
		}
	}

	/**
	 * Does not check the slot or take lock, so it also affects a transaction in progress.
	 */
	public void reset() {
		this.state = ClientState.NEED_INIT;

		if (this.responseFields != null) {
			// Cleared in place, so any caller still holding this same list object sees it emptied.
			this.responseFields.clear();
		}

		if (this.initializer != null)
			this.initializer.close();
		if (this.authenticator != null)
			this.authenticator.close();
		if (this.exchanger != null)
			this.exchanger.close();

		this.exchangeContext = null;
		this.dataExchange = null;
	}
}
