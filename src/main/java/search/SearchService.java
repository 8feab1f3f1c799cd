/*
 * Operations the search proxy exposes: starting a request with a listener, and cancelling it.
 */
package search;

import listener.SearchListener;

public interface SearchService {

    void search(SearchRequest request, SearchListener listener);

    void cancel();

}
