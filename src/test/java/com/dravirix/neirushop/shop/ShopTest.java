package com.dravirix.neirushop.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Steps the shop screens share: answering a started screen, picking an image, a list row. */
abstract class ShopTest extends AppTest {

    /** The screen the caller started for a result, checked to be of the given class. */
    static ShadowActivity.IntentForResult started(Activity caller, Class<?> screen) {
        ShadowActivity.IntentForResult next = nextForResult(caller);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** The manager's home (MainActivity) showing the shop centre tab, as a tap on it shows it. */
    static MainActivity shopCentre() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab is tapped only after the home's fragments exist.
                return !main.getSupportFragmentManager().getFragments().isEmpty();
            }
        });
        // tab4 is the shop centre tab, and the grid shows once its fragment view is in place.
        main.findViewById(R.id.tab4).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.gridview_shop_center) != null;
            }
        });
        return main;
    }

    /** The next screen started for a result (taken off the list of started screens too). */
    static ShadowActivity.IntentForResult nextForResult(Activity caller) {
        // A start for a result is also listed among plain starts. Taking it off keeps later
        // getNextStartedActivity calls from returning it.
        shadowOf(caller).getNextStartedActivity();
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Hands what the finished screen set back to the caller that started it, as the system does on return. */
    static void answer(ActivityController<?> caller, ShadowActivity.IntentForResult started, Activity done) {
        // The result is delivered between pause and resume, matching the order in which
        // onActivityResult runs before onResume.
        caller.pause();
        shadowOf(caller.get()).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
    }

    /** Opens the picture popup's gallery button and answers with a new w x h PNG file. */
    static void pickFromGallery(ActivityController<?> caller, int w, int h) throws Exception {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_picture).performClick();
        Intent gallery = nextForResult(caller.get()).intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real PNG is written, so decoding it gives the caller exactly w and h.
        File file = File.createTempFile("picked", ".png");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        ImageIO.write(image, "png", file);
        caller.pause();
        shadowOf(caller.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        caller.resume();
    }

    /** The row of the list that shows the text, drawn anew, once the list has one. */
    static View row(final ListView list, final String text) {
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop stops at the first row whose texts include the text.
                for (int i = 0; i < list.getAdapter().getCount() && row[0] == null; i++) {
                    // A null convert view makes the adapter build a new row instead of reusing
                    // one.
                    View v = list.getAdapter().getView(i, null, list);
                    if (texts(v).contains(text)) {
                        row[0] = v;
                        // The row's position is kept under the main_title tag key for clickRow.
                        v.setTag(R.id.main_title, i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Taps the list's row that shows the text (an item click). */
    static void clickRow(ListView list, String text) {
        View v = row(list, text);
        int at = (Integer) v.getTag(R.id.main_title);
        list.performItemClick(v, at, at);
    }
}
