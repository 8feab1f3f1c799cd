/*
 * Starts a search through the SearchService instance and turns listener events into callback
 * codes: 1 on start, 2 on cancel, 3 on finish, and 4 on a result, whose reader is sent in a Bundle
 * under extra.search.result. cancel stops the current request through the same instance.
 */
package search;

import android.os.Bundle;

import callback.SearchCallback;
import listener.SearchListener;

public class SearchLauncher {

    public static void search(SearchHost host, final SearchCallback callback) {

        SearchService service = SearchController.getInstance();
        service.search(new SearchRequest(host), new SearchListener() {
            @Override
            public void onResult(CardReader reader) {
                Bundle b = new Bundle();
                b.putParcelable("extra.search.result", reader);
                callback.onEvent(4, b);
            }

            @Override
            public void onCancel() {
                callback.onEvent(2, null);
            }

            @Override
            public void onStart() {
                callback.onEvent(1, null);
            }

            @Override
            public void onFinish() {
                callback.onEvent(3, null);
            }
        });

    }

    public static void cancel() {
        SearchController.getInstance().cancel();
    }

}
