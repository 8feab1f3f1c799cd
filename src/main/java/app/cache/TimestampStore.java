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
    public final Map<String, Long> durations = new HashMap<String, Long>();
    public final Map<String, Long> timestamps = new HashMap<String, Long>();

    public TimestampStore(File paramFile)
    {
        this.file = paramFile;
    }

    public static TimestampStore read(File paramFile) throws CacheException {
        try (FileInputStream fileStream = new FileInputStream(paramFile);
             ObjectInputStream inputStream = new ObjectInputStream(fileStream))
        {
            TimestampStore localTimestampStore=(TimestampStore)inputStream.readObject();
            return localTimestampStore;
        }
        catch (Exception localException)
        {
            throw new CacheException(localException, 0);
        }
    }

    // A store that cannot be read is deleted and replaced by an empty one.
    public static TimestampStore loadOrCreate(File paramFile)
    {
        TimestampStore localTimestampStore;
        if (paramFile.exists())
        {
            try
            {
                localTimestampStore = read(paramFile);
                return localTimestampStore;
            }
            catch (CacheException localCacheException)
            {
                localCacheException.printStackTrace();
                paramFile.delete();
            }
        }
        return new TimestampStore(paramFile);
    }

    public static void save(TimestampStore paramTimestampStore)
            throws IOException
    {
        paramTimestampStore.writeFile();
    }

    public Comparator<Description> getComparator()
    {
        return new TimestampComparator();
    }

    public Long getDuration(Description paramTransactionKey)
    {
        return this.durations.get(paramTransactionKey.toString());
    }

    public Long getTimestamp(Description paramTransactionKey)
    {
        return this.timestamps.get(paramTransactionKey.toString());
    }

    public boolean isNew(Description paramTransactionKey)
    {
        return !this.durations.containsKey(paramTransactionKey.toString());
    }

    public RunListener createTracker()
    {
        return new Tracker();
    }

    public void putDuration(Description paramTransactionKey, long paramLong)
    {
        this.durations.put(paramTransactionKey.toString(), Long.valueOf(paramLong));
    }

    public void putTimestamp(Description paramTransactionKey, long paramLong)
    {
        this.timestamps.put(paramTransactionKey.toString(), paramLong);
    }

    public final void writeFile()
            throws IOException
    {
        ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(new FileOutputStream(this.file));
        localObjectOutputStream.writeObject(this);
        localObjectOutputStream.close();
    }

    // Records start/end times per key and persists the store when the run closes.
    public final class Tracker extends RunListener
    {
        public long createdAt;
        public Map<Description, Long> startTimes;

        public Tracker()
        {
            super();
            this.startTimes = new HashMap<Description, Long>();
            this.createdAt = System.currentTimeMillis();
        }

        @Override
        public void testRunFinished(Result paramResultTree)
                throws Exception
        {
            TimestampStore.this.writeFile();
        }

        @Override
        public void testFailure(Failure paramTestResult)
                throws Exception
        {
            TimestampStore.this.putTimestamp(paramTestResult.getDescription(), this.createdAt);
        }

        @Override
        public void testFinished(Description paramTransactionKey)
                throws Exception
        {
            long l = System.nanoTime();
            TimestampStore.this.putDuration(paramTransactionKey, l - ((Long)this.startTimes.get(paramTransactionKey)).longValue());
        }

        @Override
        public void testStarted(Description paramTransactionKey)
                throws Exception
        {
            this.startTimes.put(paramTransactionKey, Long.valueOf(System.nanoTime()));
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
        public int compare(Description paramTransactionKey1, Description paramTransactionKey2)
        {
            if (isNew(paramTransactionKey1))
                return isNew(paramTransactionKey2) ? 0 : -1;
            if (isNew(paramTransactionKey2))
                return 1;
            int i = timestampOf(paramTransactionKey2).compareTo(timestampOf(paramTransactionKey1));
            if (i != 0)
                return i;

            return getDuration(paramTransactionKey1).compareTo(getDuration(paramTransactionKey2));
        }

        public final Long timestampOf(Description paramTransactionKey)
        {
            Long localLong = getTimestamp(paramTransactionKey);
            if (localLong == null)
                localLong = Long.valueOf(0L);
            return localLong;
        }
    }
}
