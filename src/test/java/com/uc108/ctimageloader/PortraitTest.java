/*
 * Checks that portrait and frame images load over HTTP from StubServer into PortraitAndFrameView
 * and HallImageLoader, and that the sex-based default portraits work, by drawing views to bitmaps
 * under Robolectric's native graphics and comparing sampled pixels. setUp starts the server and
 * builds BASE from the server_base_url string, so every URL in the tests points at its img/
 * folder. show attaches a view and pumps the main looper until a test's condition holds. pixel
 * renders twice and masks the result, so colour checks survive the fade-in and rounding.
 * showsPortrait2 is public static and repeats the same centre-pixel check for any view that holds
 * a portrait.
 */
package com.uc108.ctimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.graphics.drawable.Animatable;

import com.cymevo.m.widgets.R;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Portraits and frames loaded from the stand-in server through Fresco, and the default portraits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitTest {

    /**
     * Ends in "img/", so appending a file name such as portrait_1.png gives a full URL on the
     * server.
     */
    String BASE;
    Activity mActivity;

    @Before
    public void setUp() {
        // The server is started before BASE is read and before any test begins a load.
        StubServer.start();
        BASE = CtGlobalDataCenter.applicationContext.getString(com.uc108.mobile.gamecenter.R.string.server_base_url) + "img/";
        // setup() drives the activity to resumed, which gives it a window whose content show can
        // replace.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows v, then idles the main looper until done is true. */
    static void show(Activity a, View v, Callable<Boolean> done) throws Exception {
        // Setting the content and idling the looper lays the view out before the window is marked
        // visible.
        a.setContentView(v);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewRootImpl) a.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // Polls done up to 200 times. Each pass sleeps 20 ms of real time for background work and
        // then advances the paused main looper by 50 ms. After about 4 s it stops without failing,
        // so a caller's later asserts report the timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs any delayed main-thread work still queued after done turned true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int pixel(View v, int x, int y) {
        // Uses v's laid-out size, so v must already have a non-zero width and height or
        // createBitmap throws.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b)); // starts Fresco's fade-in, over by the second draw
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.draw(new Canvas(b));
        // For example, 0xFF3CAA5A & 0xFFF0F0F0 = 0xFF30A050, so each expected colour is masked the
        // same way before comparing.
        return b.getPixel(x, y) & 0xFFF0F0F0; // rounding may shift the low bits
    }

    /** Whether the portrait view (id) in parent shows portrait_2.png, once a's window shows. */
    public static boolean showsPortrait2(Activity a, View parent, int id) {
        ((ViewRootImpl) a.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // Finds the composite view by id, then its inner drawee, and samples the pixel at that
        // drawee's centre.
        View portrait = parent.findViewById(id).findViewById(R.id.headCtSimpleDraweView);
        return pixel(portrait, portrait.getWidth() / 2, portrait.getHeight() / 2) == (0xFFE6962A & 0xFFF0F0F0);
    }

    @Test
    public void portraitAndFrameFromXml() throws Exception {
        // The attributes give a 50 by 50 portrait; the frame's width of 76 checked below does not
        // come from these attributes.
        PortraitAndFrameView view = new PortraitAndFrameView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctPortraitWidth, "50").addAttribute(R.attr.ctPortraitHeight, "50").build());
        final ImageInfo[] info = new ImageInfo[1];
        // The listener keeps the ImageInfo of the final portrait image, which the wait condition
        // and the width check read.
        view.loadPortrait(BASE + "portrait_1.png", BASE + "frame_1.png", true, new CtControllerListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                info[0] = imageInfo;
            }
        });
        View portrait = view.findViewById(R.id.headCtSimpleDraweView);
        CtSimpleDraweView frame = (CtSimpleDraweView) view.findViewById(R.id.headFrameCtSimpleDraweView);
        // Waits for both the portrait's final image and an image in the frame's hierarchy, since
        // they load independently.
        show(mActivity, view, () -> info[0] != null && frame.getHierarchy().hasImage());
        // The decoded image is 48 wide while the view is 50, which shows that the image is scaled
        // into the view.
        assertEquals(48, info[0].getWidth());
        assertEquals(50, portrait.getWidth());
        assertEquals(76, frame.getWidth());
        // Samples the portrait's centre at 25,25 and a point near the top middle of the 76-wide
        // frame at 38,2.
        assertEquals(0xFF3CAA5A & 0xFFF0F0F0, pixel(portrait, 25, 25));
        assertEquals(0xFFC83C3C & 0xFFF0F0F0, pixel(frame, 38, 2));
        // Shifting out the alpha byte of the corner pixel checks that nothing opaque is drawn at
        // 1,1.
        assertEquals(0, pixel(portrait, 1, 1) >>> 24);

        // Null URLs leave both the last frame URL and the portrait image already shown unchanged.
        view.loadPortrait(null, null);
        assertEquals(BASE + "frame_1.png", view.lastSetHeadFrameUrl);
        assertTrue(((CtSimpleDraweView) portrait).getHierarchy().hasImage());
        // Hiding the frame uses INVISIBLE, not GONE.
        view.setIsShowHeadFrame(false);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        final int[] clicks = {0};
        // The listener is set through the method name as spelled. A click on the inner drawee must
        // reach it exactly once.
        view.setOnCilckedListener(new PortraitAndFrameView.OnClickedListener() {
            @Override
            public void onClicked() {
                clicks[0]++;
            }
        });
        portrait.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void defaultPortraitBySex() throws Exception {
        PortraitAndFrameView view = new PortraitAndFrameView(mActivity);
        final View portrait = view.findViewById(R.id.headCtSimpleDraweView);
        // An empty URL with SEX_FEMALE shows the female default. The wait condition is true at
        // once, so show only lays out and idles for a second.
        DefaultPortraitUtils.loadPortrait(view, "", null, DefaultPortraitUtils.SEX_FEMALE);
        show(mActivity, view, () -> true);
        assertEquals(0xFFDC6496 & 0xFFF0F0F0, pixel(portrait, 37, 37));
        // The three-argument form with a null URL switches the view to the male default. pixel
        // redraws the view, so show is not called again.
        DefaultPortraitUtils.loadPortrait(view, null, DefaultPortraitUtils.SEX_MALE);
        assertEquals(0xFF4682C8 & 0xFFF0F0F0, pixel(portrait, 37, 37));

        // A real URL replaces the default, so this time show waits for the hierarchy to hold an
        // image.
        DefaultPortraitUtils.loadPortrait(view, BASE + "portrait_2.png", null, DefaultPortraitUtils.SEX_MALE);
        show(mActivity, view, ((CtSimpleDraweView) portrait).getHierarchy()::hasImage);
        assertEquals(0xFFE6962A & 0xFFF0F0F0, pixel(portrait, 37, 37));
    }

    @Test
    public void bitmapOrFailureStatus() throws Exception {
        // The test thread reads this map while the loader's callbacks write it, so it is a
        // concurrent map.
        final Map<String, Bitmap> done = new ConcurrentHashMap<>();
        CtImageLoadingListener listener = new CtImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(int status, String imageUri, View view, Bitmap bitmap, String imagePath) {
                // Keys join status and URI, for example "0" + url on success and "1" + url on
                // failure. A null bitmap becomes a 1x1 ALPHA_8 placeholder because
                // ConcurrentHashMap rejects null values.
                done.put(status + imageUri, bitmap == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8) : bitmap);
            }
        };
        HallImageLoader.getInstance().loadImage(BASE + "portrait_1.png", listener);
        HallImageLoader.getInstance().loadImage(BASE + "none.png", listener);
        // Only sleeps, up to 200 × 20 ms = 4 s, and never idles the main looper, so both callbacks
        // must arrive without it.
        for (int i = 0; i < 200 && done.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(48, done.get("0" + BASE + "portrait_1.png").getWidth());
        // Compared unmasked, because this is the decoded bitmap itself rather than a drawn view.
        assertEquals(0xFF3CAA5A, done.get("0" + BASE + "portrait_1.png").getPixel(24, 24));
        // The missing file reports status 1 under its URI.
        assertTrue(done.containsKey("1" + BASE + "none.png"));
    }
}
