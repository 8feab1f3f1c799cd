/*
 * Stores a fixed number of logical elements scattered among extra filler slots. The Builder makes
 * a backing list larger than the logical size and fills every slot from a Noise. It then shuffles
 * an index table and writes the real values through it. get and set translate each logical
 * position through index into data, so callers see an ordinary indexed array.
 */
package com.torrovik.cardterminal.hal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public class HidingArray<E>
{
    /**
     * Uppercase hex digits used by HEX and bytesToHexString, indexed by a nibble from 0 to 15.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    Random random;

    Noise<E> noise;

    ArrayList<E> data;

    /**
     * Maps logical positions to slots in data; it has one entry per slot, but only the first size
     * entries are reached by get and set.
     */
    int[] index;

    /**
     * Logical length; data and index both hold more entries than this.
     */
    int size;

    public static class Builder<E>
    {
        Noise<E> noise = null;

        Random random = null;

        Collection<E> value = null;

        Integer size = null;

        public Builder(Collection<E> value)
        {
            this.value = value;
        }

        public Builder(Integer size)
        {
            this.size = size;
        }

        public HidingArray<E> build()
        {
            // Defaults are written back to the builder fields as well as used locally, so a second
            // build reuses the same Random and Noise.
            Random rnd = random = random == null ? new Random() : random;

            Noise<E> noi = noise = noise == null ? new NullNoise() : noise;

            Collection<E> vals = value;

            // A collection's size wins and the size field is ignored; with neither set, unboxing
            // the null size throws NullPointerException.
            int size = vals == null ? this.size : vals.size();

            // Adds at least size/2 filler slots; for size 4 nextInt(2) gives 0 or 1, so hiding is
            // 2 or 3 and there are 6 or 7 slots. Size must be at least 2, since nextInt(0) throws
            // IllegalArgumentException.
            int hiding = size / 2 + rnd.nextInt(size / 2);

            int[] ind = new int[size + hiding];

            for (int i = 0; i < ind.length; ++i)
            {
                ind[i] = i;
            }

            // Shuffles the identity table so logical positions land on random slots.
            MUDDLE(ind, rnd);

            ArrayList<E> data = new ArrayList<E>(size + hiding);

            // Every slot gets filler first, so slots not chosen for real values still hold noise.
            for (int i = 0; i < size + hiding; ++i)
            {
                data.add(i, noi.generate(rnd));
            }

            if (vals != null)
            {
                int position = 0;

                // Iteration order of the collection fixes logical order: the first element goes to
                // position 0.
                for (E value : vals)
                {
                    SET(data, ind, position, value);

                    ++position;
                }
            }

            return new HidingArray<E>(rnd, noi, data, ind, size);
        }

        public Builder<E> noise(Noise<E> noi)
        {
            noise = noi;

            return this;
        }

        public Builder<E> random(Random rnd)
        {
            random = rnd;

            return this;
        }
    }

    public static interface Noise<E>
    {
        public E generate(Random random);
    }

    public static <E> E GET(ArrayList<E> data, int[] index, int position)
    {
        int idx = index[position];

        return data.get(idx);
    }

    public static char HEX(int v)
    {
        return hexArray[v];
    }

    /**
     * Swaps each entry with one picked from the whole array; an entry can be swapped with itself.
     */
    public static void MUDDLE(int[] index, Random random)
    {
        for (int walker = 0; walker < index.length; ++walker)
        {
            int swapped = random.nextInt(index.length);

            SWAP(index, walker, swapped);
        }
    }

    public static <E> void SET(ArrayList<E> data, int[] index, int position, E value)
    {
        int idx = index[position];

        data.set(idx, value);
    }

    public static void SWAP(int[] index, int walker, int swapped)
    {
        int temp = index[walker];

        index[walker] = index[swapped];

        index[swapped] = temp;
    }

    /**
     * Renders the first size() elements as two uppercase hex digits each; for a byte of -1, (v &
     * 0xFF) >>> 4 is 15 and v & 0x0F is 15, giving "FF". A null element throws
     * NullPointerException when unboxed.
     */
    public static String bytesToHexString(HidingArray<Byte> a)
    {
        char[] hexChars = new char[a.size() * 2];

        for (int j = 0; j < a.size(); ++j)
        {
            int v = a.get(j);

            hexChars[j * 2] = hexArray[(v & 0xFF) >>> 4];

            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Copies one element at a time from the lowest offset upward, with bounds checked by get and
     * set.
     */
    public static <E> void copy(HidingArray<E> src, int srcPos, HidingArray<E> dest, int destPos, int size)
    {
        for(int walker = 0; walker < size; ++walker)
        {
            dest.set(walker + destPos, src.get(walker + srcPos));
        }
    }

    public static <E> Builder<E> instance(Collection<E> value)
    {
        return new Builder<E>(value);
    }

    public static <E> Builder<E> instance(Noise<E> nosie, int size)
    {
        return new Builder<E>(size).noise(nosie);
    }

    public HidingArray(Random random, Noise<E> noise, ArrayList<E> data, int[] index, int size)
    {
        this.random = random;

        this.noise = noise;

        this.data = data;

        this.index = index;

        this.size = size;
    }

    public E get(int i)
    {
        // Only the upper bound is checked; a negative i reaches index[i] and throws
        // ArrayIndexOutOfBoundsException.
        if (i < size)
        {
            return GET(data, index, i);
        }

        throw new RuntimeException("out of bounds: idx=" + i + ", size=" + size);
    }

    public void muddle()
    {
        // Reshuffles the mapping without moving data, so afterwards each position reads whatever
        // slot it now maps to, including former filler.
        MUDDLE(index, random);
    }

    public void set(int i, E value)
    {
        if (i < size)
        {
            SET(data, index, i, value);
        }
        else
        {
            throw new RuntimeException("out of bounds: idx=" + i + ", size=" + size);
        }
    }

    public int size()
    {
        return size;
    }
}
