package app.nativesdk;

public class EmvNativeLoader {

	/**
	 * getInstance returns only after both native libraries have loaded; if either library is
	 * missing, class initialisation fails.
	 */
	public static EmvNativeLoader instance = new EmvNativeLoader(0);

	// The native EMV and card libraries are loaded once, when the class is initialised.
	static {
		System.loadLibrary("dorvovan_sdkemvjni");
		System.loadLibrary("dorvovan_cardsjni");
	}

	public EmvNativeLoader() {
	}

    public static EmvNativeLoader getInstance() {
        return instance;
    }

	public EmvNativeLoader(int marker) {
	}
}
