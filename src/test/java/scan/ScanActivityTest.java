package scan;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The barcode scanner screen keeps its camera across a pause, so scanning goes on after the
 * screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void cameraStaysOpenWhenTheScreenComesBack() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().pause().resume().get();
        assertFalse(shadowOf(activity.camera).isReleased());
    }
}
