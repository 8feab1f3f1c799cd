/*
 * Set of EmvConfig flag bits and OptionFlag option bits on top of OptionBase, queried through
 * hasFlag and hasOption. Changes go through the nested Builder. toBuilder seeds the Builder with a
 * copy of this set, while createBuilder and createBuilderFor seed it with a new set.
 */
package options;

import features.EmvConfig;
import features.OptionFlag;

import mapping.OptionBase;

import builders.BuilderBase;
import builders.VersionInfo;

import storage.Storage;

import core.Preconditions;
import core.SearchHost;

import app.pos.device.HexUtils;

public class OptionSet extends OptionBase {
    public static final long REVISION = 1L;

    /**
     * Chains through the one-argument constructor, so the HexUtils and Storage arguments end up
     * null.
     */
    public OptionSet() {
        this(new SearchHost());
    }

    public OptionSet(SearchHost searchThatThing, HexUtils executor, Storage futureGetter) {
        super(searchThatThing, executor, futureGetter);
    }

    public OptionSet(SearchHost searchThatThing) {
        this(searchThatThing, null, null);
    }

    public OptionSet(OptionBase baseFutureSearch) {
        super(baseFutureSearch);
    }

    public OptionSet(OptionSet other) {
        super(other);
    }

    @Override
    public OptionSet copy() {
        // The inherited checkCopyable check runs with this class first. The OptionBase cast then
        // selects the OptionBase copy constructor rather than OptionSet(OptionSet).
        checkCopyable(OptionSet.class);
        return new OptionSet((OptionBase) this);
    }

    /**
     * Flags and options are tested through different inherited methods, testFlag and testOption,
     * each given the enum's bit.
     */
    public boolean hasFlag(EmvConfig f) {
        return testFlag(f.bit);
    }

    public boolean hasOption(OptionFlag o) {
        return testOption(o.bit);
    }

    public Builder toBuilder() {
        return new Builder((OptionBase) copy());
    }

    @Override
    public SearchHost getConfig() {
        return state;
    }

    @Override
    public Preconditions version() {
        // Returns the shared VersionInfo.CURRENT value, whatever the instance holds.
        return VersionInfo.CURRENT;
    }

    public static Builder createBuilder() {
        return new Builder((OptionBase) new OptionSet());
    }

    public static Builder createBuilderFor(SearchHost searchThatThing) {
        return new Builder((OptionBase) new OptionSet(searchThatThing, null, null));
    }

    public static class Builder extends BuilderBase<OptionSet, Builder> {
        public Builder(OptionSet optionSet) {
            super(optionSet);
        }

        public Builder(OptionBase copyFrom) {
            super(copyFrom);
        }

        /**
         * true enables and false disables the flag's bit on target. Returning this lets calls be
         * chained.
         */
        public Builder setFlag(EmvConfig f, boolean value) {
            if (value) {
                this.target.enableFlag(f.bit);
            } else {
                this.target.disableFlag(f.bit);
            }
            return this;
        }

        public Builder setOption(OptionFlag o, boolean value) {
            if (value) {
                this.target.enableOption(o.bit);
            } else {
                this.target.disableOption(o.bit);
            }
            return this;
        }

        /**
         * Disables each listed flag in turn. No arguments leaves target unchanged, while a null
         * array or null element throws NullPointerException.
         */
        public Builder clearFlags(EmvConfig... varFlagFilters) {
            for (EmvConfig f : varFlagFilters) {
                this.target.disableFlag(f.bit);
            }
            return this;
        }

        public Builder clearOptions(OptionFlag... varOptionFilters) {
            for (OptionFlag o : varOptionFilters) {
                this.target.disableOption(o.bit);
            }
            return this;
        }

        /**
         * Enables each listed flag; setOptions and clearOptions do the same for option bits.
         */
        public Builder setFlags(EmvConfig... varFlagFilters) {
            for (EmvConfig f : varFlagFilters) {
                this.target.enableFlag(f.bit);
            }
            return this;
        }

        public Builder setOptions(OptionFlag... varOptionFilters) {
            for (OptionFlag o : varOptionFilters) {
                this.target.enableOption(o.bit);
            }
            return this;
        }
    }
}
