/*
 * Keeps per-test durations and failure timestamps, keyed by each JUnit Description's string form,
 * and saves them to one file with Java serialization. loadOrCreate reads that file or starts
 * empty. createTracker returns a RunListener that fills both maps while tests run and writes the
 * file when the run finishes. getComparator then orders descriptions from that data: tests with no
 * recorded duration come first, then recently failed ones, then quicker ones. The tracker, the
 * comparator and the save methods share both maps without synchronization.
 */
package app.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class TimestampStore implements Serializable
{
    public static final long serialVersionUID = 1L;
    public final File file;
    /**
     * Holds nanosecond durations from the latest finish of each test, and a key here is what makes
     * a test not new.
     */
    public final Map<String, Long> durations = new HashMap<String, Long>();
    /**
     * Only failures write here, so a present key means the test failed in some recorded run, and
     * the value is the millisecond start time of that run's tracker.
     */
    public final Map<String, Long> timestamps = new HashMap<String, Long>();

    public TimestampStore(File file)
    {
        this.file = file;
    }

    /**
     * Deserializes the whole object, including its file field, and any failure, from a missing
     * file to a wrong cast, is wrapped in a CacheException.
     */
    public static TimestampStore read(File file) throws CacheException {
        try (FileInputStream fileStream = new FileInputStream(file);
             ObjectInputStream inputStream = new ObjectInputStream(fileStream))
        {
            return (TimestampStore)inputStream.readObject();
        }
        catch (Exception e)
        {
            throw new CacheException(e, 0);
        }
    }

    // A store that cannot be read is deleted and replaced by an empty one.
    public static TimestampStore loadOrCreate(File file)
    {
        if (file.exists())
        {
            try
            {
                return read(file);
            }
            catch (CacheException e)
            {
                e.printStackTrace();
                file.delete();
            }
        }
        return new TimestampStore(file);
    }

    public static void save(TimestampStore store)
            throws IOException
    {
        store.writeFile();
    }

    public Comparator<Description> getComparator()
    {
        return new TimestampComparator();
    }

    public Long getDuration(Description description)
    {
        return this.durations.get(description.toString());
    }

    public Long getTimestamp(Description description)
    {
        return this.timestamps.get(description.toString());
    }

    public boolean isNew(Description description)
    {
        return !this.durations.containsKey(description.toString());
    }

    public RunListener createTracker()
    {
        return new Tracker();
    }

    public void putDuration(Description description, long duration)
    {
        this.durations.put(description.toString(), Long.valueOf(duration));
    }

    public void putTimestamp(Description description, long timestamp)
    {
        this.timestamps.put(description.toString(), timestamp);
    }

    public final void writeFile()
            throws IOException
    {
        ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(this.file));
        // Serializes the store itself; the Tracker and the comparator are not fields, so only the
        // file and the two maps are written.
        stream.writeObject(this);
        stream.close();
    }

    // Records start/end times per key and persists the store when the run closes.
    public final class Tracker extends RunListener
    {
        /**
         * Holds the wall-clock creation time of the tracker, which is used as the timestamp for
         * every failure it reports, so all failures in one run share a value.
         */
        public long createdAt;
        public Map<Description, Long> startTimes;

        public Tracker()
        {
            super();
            this.startTimes = new HashMap<Description, Long>();
            this.createdAt = System.currentTimeMillis();
        }

        @Override
        public void testRunFinished(Result result)
                throws Exception
        {
            TimestampStore.this.writeFile();
        }

        @Override
        public void testFailure(Failure failure)
                throws Exception
        {
            TimestampStore.this.putTimestamp(failure.getDescription(), this.createdAt);
        }

        @Override
        public void testFinished(Description description)
                throws Exception
        {
            long endNanos = System.nanoTime();
            // testStarted must already have run for the same description, or get returns null and
            // unboxing it throws.
            TimestampStore.this.putDuration(description, endNanos - this.startTimes.get(description).longValue());
        }

        @Override
        public void testStarted(Description description)
                throws Exception
        {
            this.startTimes.put(description, Long.valueOf(System.nanoTime()));
        }
    }

    // New keys first, then most recent timestamp first, then shortest duration first.
    public class TimestampComparator
            implements Comparator<Description>
    {
        public TimestampComparator()
        {
        }

        @Override
        public int compare(Description description1, Description description2)
        {
            if (isNew(description1))
                return isNew(description2) ? 0 : -1;
            if (isNew(description2))
                return 1;
            // The arguments are swapped so that a later timestamp sorts first: stored values of
            // 200 and 100 give -1 for the one with 200.
            int i = timestampOf(description2).compareTo(timestampOf(description1));
            if (i != 0)
                return i;

            // Neither description is new at this point, so neither duration is null; durations of
            // 5 and 9 return -1, which puts the shorter first.
            return getDuration(description1).compareTo(getDuration(description2));
        }

        public final Long timestampOf(Description description)
        {
            Long timestamp = getTimestamp(description);
            // A test that finished but never failed has no timestamp and counts as 0, which places
            // it after any test that failed.
            if (timestamp == null)
                timestamp = Long.valueOf(0L);
            return timestamp;
        }
    }
}
