/*
 * Continuation for a Task that reads the finished task's result, so a failed task's exception
 * propagates through getResult, and then returns null.
 */
package app.common;

import androidx.annotation.NonNull;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Continuation that calls into the finished task and always yields null. */
public final class NullResultContinuation implements Continuation {

    /**
     * The GoogleApiAvailability argument is not stored.
     */
    public NullResultContinuation(GoogleApiAvailability owner) {}

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        
        task.getResult(); 

        return null;
        
    }

    public NullResultContinuation() {}
    
}
