/*
 * Holds at most one running search request and hands it out as a lazily created SearchService
 * proxy, built by ProxyFactory around a single controller. Calls reported to onInvoke are wrapped
 * in a ProxyCall and posted to a main-looper handler, whose handleMessage runs them with
 * ProxyCall.execute. Each listener is wrapped in a ResultForwarder, so a request that finishes or
 * is cancelled is dropped from session.
 */
package search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;

import listener.SearchListener;
import proxy.InvocationCallback;
import proxy.ProxyCall;
import proxy.ProxyFactory;
import util.ConnectionUtils;

public class SearchController implements Handler.Callback, SearchService, InvocationCallback {
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    public SearchRequest session;
    public static volatile SearchService instance;

    public SearchController() {

    }

    public static SearchService getInstance() {
        // Double-checked locking on the class, with a volatile field, creates the proxy once; the
        // controller is passed both as the target and as the invocation callback.
        if (instance == null) {
            synchronized (SearchController.class) {
                if (instance == null) {
                    SearchController controller = new SearchController();
                    instance = (SearchService) ProxyFactory.create(
                            controller,
                            SearchService.class,
                            controller,
                            false,
                            false
                    );
                }
            }
        }
        return instance;
    }

    @Override
    public void search(SearchRequest request, SearchListener listener) {
        request.setListener(new ResultForwarder(listener));
        if (!ConnectionUtils.isAvailable()) {
            request.cancel();
            return;
        }
        // cancel() leaves session null, so the new request replaces any running one and is
        // started.
        cancel();
        if (session == null) {
            session = request;
            request.start();
        }
    }

    @Override
    public void cancel() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ProxyCall.execute(msg.obj);
        return true;
    }

    @Override
    public boolean onInvoke(Object proxy, Method method, Object[] args) {
        handler.obtainMessage(0, new ProxyCall(proxy, method, args)).sendToTarget();
        return true;
    }

    public class ResultForwarder implements SearchListener  {

        public SearchListener listener;

        public ResultForwarder(SearchListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(CardReader reader) {
            listener.onResult(reader);
        }

        @Override
        public void onCancel() {
            listener.onCancel();
            // Clearing session here keeps a later cancel() from cancelling a request that has
            // already ended.
            session = null;
        }

        @Override
        public void onStart() {
            listener.onStart();
        }

        @Override
        public void onFinish() {
            listener.onFinish();
            session = null;
        }
    }

}
