package xmlfeed;

import feedmodel.FeedEntry;
import feedmodel.FeedSource;

import org.xml.sax.ErrorHandler;

import cards.CardData;

import relax.model.NamedSource;

import feedconfig.FeedConfig;

import cardio.CardReader;

public class MapBackedFeed extends CardData {
    public final FeedConfig config;

    /**
     * Registers each entry of config.entries in map under its name, wrapped in a NamedSource.
     */
    public MapBackedFeed(FeedConfig feedConfig) {
        config = feedConfig;
        FeedEntry[] allEntries = config.entries.getAll();

        for (int i = 0; i < allEntries.length; i++)
            map.put(allEntries[i].name, new NamedSource(allEntries[i]));

    }

    @Override
    public void parseInto(CardReader cardReader, ErrorHandler errorHandler) {
        // A new context is built on every call from the given reader, error handler and
        // config.options.
        ContextType parseContext = new ContextType(cardReader, errorHandler, config.options);
        load(config.entries, parseContext);
    }

    @Override
    public FeedSource getSource() {
        // The config itself is returned as the feed source.
        return config;
    }
}
