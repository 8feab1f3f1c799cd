package xmlfeed;

import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.Grammar;

import org.xml.sax.ErrorHandler;

import com.sun.msv.relaxns.verifier.IslandSchemaImpl;

import relax.model.NamedSource;

import com.sun.msv.grammar.trex.TREXGrammar;

import org.iso_relax.dispatcher.SchemaProvider;

public class MapBackedFeed extends IslandSchemaImpl {
    public final TREXGrammar config;

    /**
     * Registers each named pattern of config in elementDecls under its name, wrapped in a NamedSource.
     */
    public MapBackedFeed(TREXGrammar feedConfig) {
        config = feedConfig;
        ReferenceExp[] allEntries = config.namedPatterns.getAll();

        for (int i = 0; i < allEntries.length; i++)
            elementDecls.put(allEntries[i].name, new NamedSource(allEntries[i]));

    }

    @Override
    public void bind(SchemaProvider cardReader, ErrorHandler errorHandler) {
        // A new context is built on every call from the given reader, error handler and
        // config.pool.
        Binder parseContext = new Binder(cardReader, errorHandler, config.pool);
        bind(config.namedPatterns, parseContext);
    }

    @Override
    public Grammar getGrammar() {
        // The config itself is returned as the feed source.
        return config;
    }
}
