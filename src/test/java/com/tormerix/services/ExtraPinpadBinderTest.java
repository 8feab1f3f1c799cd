package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Extra keys kept by index through the extra PIN pad binder.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraPinpadBinderTest extends BinderTestBase {

    @Test
    public void deletingKeyOneKeepsKeyEleven() throws Exception {
        ExtraPinpadBinder extra = new ExtraPinpadBinder();
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        assertTrue(extra.loadKey(1, key));
        assertTrue(extra.loadKey(11, key));
        byte[] kcv = extra.getKcv(11);
        assertTrue(extra.deleteKey(1));
        assertArrayEquals(kcv, extra.getKcv(11));
    }
}
