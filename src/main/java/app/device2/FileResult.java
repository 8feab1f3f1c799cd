package app.device2;

import android.content.Context;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the application context for the terminal's system service, which sets the clock.
 */
public final class FileResult {
    private static final FileResult INSTANCE = new FileResult();

    private Context context;
    private final Service service = new Service();

    public static FileResult getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Service getService() {
        return service;
    }

    /** The system service calls DeviceEngine makes. */
    public static final class Service {
        /** Sets the wall clock from "yyyyMMddHHmmss". */
        public void setSystemClock(String time) throws ParseException {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setLenient(false);
            SystemClock.setCurrentTimeMillis(format.parse(time.substring(0, 14)).getTime());
        }
    }
}
