package search;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import listener.SearchListener;

/**
 * Runs the steps of a SearchHost one after the other: each step's session (SearchSession.create)
 * searches for its duration, and every device it finds goes to the listener. onStart comes once
 * at the start, onFinish after the last step, onCancel when cancelled.
 */
public class SearchRequest {
    public final List<int[]> steps;
    public SearchListener listener;
    public SearchSession current;
    public int next;
    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final SearchListener sessionListener = new SearchListener() {
        @Override
        public void onResult(CardReader reader) {
            if (listener != null) listener.onResult(reader);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    };

    public final Runnable stepEnd = new Runnable() {
        @Override
        public void run() {
            if (current != null) current.stop();
            current = null;
            runNext();
        }
    };

    public SearchRequest(SearchHost host) {
        steps = new ArrayList<>(host.steps);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        next = 0;
        if (listener != null) listener.onStart();
        runNext();
    }

    public void runNext() {
        if (!running) return;
        if (next >= steps.size()) {
            running = false;
            if (listener != null) listener.onFinish();
            return;
        }
        int[] step = steps.get(next++);
        current = SearchSession.create(step[0]);
        current.start(sessionListener);
        handler.postDelayed(stepEnd, step[1]);
    }

    public void cancel() {
        handler.removeCallbacks(stepEnd);
        running = false;
        if (current != null) current.reset();
        current = null;
        if (listener != null) listener.onCancel();
    }
}
