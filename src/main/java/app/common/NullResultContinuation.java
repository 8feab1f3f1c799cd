package app.common;

import androidx.annotation.NonNull;
import tasks.Continuation;
import tasks.Task;

/** Continuation that calls into the finished task and always yields null. */
public final class NullResultContinuation implements Continuation {

    /**
     * The owner argument is ignored.
     */
    public NullResultContinuation(ApiAvailability owner) {}

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        
        // Read only for its side effects, such as a thrown failure; the value is discarded.
        task.getResult(); 

        return null;
        
    }

    public NullResultContinuation() {}
    
}
