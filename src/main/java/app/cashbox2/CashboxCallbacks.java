package app.cashbox2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import app.command.EcrCommand;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Started service whose create, start and destroy steps are all forwarded to the StateRouter
 * cashbox logic. It also declares the listener contract that turns an EcrCommand into an
 * EcrResult.
 */
public class CashboxCallbacks extends Service {
    public interface CashboxListener {
        EcrResult handle(final EcrCommand command);
    }

    public CashboxCallbacks() {
    }

    public CashboxCallbacks(final int i) {
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Passes startForeground as a callback so the cashbox logic decides when and with which
        // notification the service goes to the foreground.
        StateRouter
            .getInstance()
            .getCashboxLogic()
            .create(this::startForeground, this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        StateRouter.getInstance().getCashboxLogic().destroy();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        StateRouter
            .getInstance()
            .getCashboxLogic()
            .handleStartCommand(intent, flags, startId, this.getApplicationContext());

        // START_STICKY asks the system to restart the service after it is killed; on that restart
        // the intent can be null.
        return Service.START_STICKY;
    }
}
