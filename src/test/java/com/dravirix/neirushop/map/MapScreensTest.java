/*
 * Robolectric tests for the region and location chooser and for the map location screen. Each test
 * drives a screen with clicks, then checks its texts, toasts, dialogs, map status, overlays and
 * the result intent. The tests use the server fixture and the waitFor and idle helpers inherited
 * from AppTest. `text` reads a TextView on a screen. `choose` picks a row by its shown name in a
 * dialog's picker and confirms. The long-list test adds regions to the server and removes them
 * again in `finally`, whether or not its assertions pass.
 */
package com.dravirix.neirushop.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ChooseLocationActivity;
import com.dravirix.neirushop.activity.MapLocationActivity;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class MapScreensTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that is not a TextView fails with
     * ClassCastException and an id absent from the layout fails with NullPointerException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the picker to the row showing the name and confirms the dialog. */
    private static void choose(Dialog dialog, int picker, String name) {
        NumberPicker np = (NumberPicker) dialog.findViewById(picker);
        // The row's position among the displayed values is used as the picker value, which assumes
        // the picker's range starts at 0; a name that is not shown gives indexOf's -1.
        np.setValue(Arrays.asList(np.getDisplayedValues()).indexOf(name));
        // The confirm button is looked up in the same dialog as the picker, not in the activity.
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void choosingRegionAndMarkingAddressReturnsPathAndCoordinates() {
        // The extra is an empty JSON object, so the screen starts with no preselected region and
        // has to fill it from the device location.
        final ChooseLocationActivity a = Robolectric.buildActivity(ChooseLocationActivity.class,
                new Intent().putExtra(ChooseLocationActivity.EXTRA_REGION_PARAM, "{}")).setup().get();
        // the map finds the device (at 徐家汇) and fills the region from its address
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.tv_region_sq).equals("徐家汇");
            }
        });
        // The province line joins province, city and district with single spaces.
        assertEquals("上海 上海市 徐汇区", text(a, R.id.tv_region_province));
        a.findViewById(R.id.tv_mark_location).performClick();
        // With the address field still empty, marking is refused with a toast.
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_region_addr)).setText("静安寺");
        a.findViewById(R.id.tv_save).performClick();
        // Saving with an address but before any marking is refused too, so both checks run
        // independently.
        assertEquals("请点击“标注位置”按钮，标注您店铺的所在位置", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_region_province).performClick();
        // np_3 is the district level of the region dialog; confirming it rewrites only the last
        // part of the province line.
        choose(ShadowDialog.getLatestDialog(), R.id.np_3, "静安区");
        assertEquals("上海 上海市 静安区", text(a, R.id.tv_region_province));
        a.findViewById(R.id.tv_region_sq).performClick();
        // The business-area dialog has a single picker, np_1.
        choose(ShadowDialog.getLatestDialog(), R.id.np_1, "静安寺");
        a.findViewById(R.id.tv_mark_location).performClick();
        // The map target is read only after idle(), because the move to the marked address is
        // expected to be pending until then.
        idle();
        BaiduMap map = ((MapView) a.findViewById(R.id.map_view)).getMap();
        // The marked place's latitude in the map's own coordinates; the same 31.2303 is compared
        // again after the conversion below.
        assertEquals(31.2303, map.getMapStatus().target.latitude, 1e-9);
        a.findViewById(R.id.tv_save).performClick();

        // The result comes back as a JSON string under the same extra key that carried the input.
        JsonObject result = JsonParser.parseString(shadowOf(a).getResultIntent()
                .getStringExtra(ChooseLocationActivity.EXTRA_REGION_PARAM)).getAsJsonObject();
        assertEquals("{\"provinceId\":1,\"provinceName\":\"上海\"}", result.get("province").toString());
        // The path runs city, district, business area, with ids 2, 22 and 222, each carrying
        // cityId 2.
        assertEquals("[{\"regionId\":2,\"regionName\":\"上海市\",\"cityId\":2},{\"regionId\":22,\"regionName\":\"静安区\",\"cityId\":2},"
                + "{\"regionId\":222,\"regionName\":\"静安寺\",\"cityId\":2}]", result.get("regionPath").toString());
        JsonObject addr = result.getAsJsonObject("addrInfo");
        assertEquals("静安寺", addr.get("title").getAsString());
        // the coordinates come back in GCJ-02; converted to BD-09 they are the place's again
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(
                addr.get("latitude").getAsDouble(), addr.get("longitude").getAsDouble())).convert();
        // Converting from COMMON back to BD-09 must give the marked place to within 1e-6 in both
        // latitude and longitude.
        assertEquals(31.2303, bd.latitude, 1e-6);
        assertEquals(121.4536, bd.longitude, 1e-6);
        // The stored latitude must differ from the map latitude by more than 1e-3, so returning
        // unconverted map coordinates fails the test.
        assertTrue(Math.abs(addr.get("latitude").getAsDouble() - 31.2303) > 1e-3);
    }

    @Test
    public void longRegionListKeepsItsNames() {
        // 徐汇区 with 200 more business areas: the region list the screen caches passes 10 KB, and
        // its 10 KB mark falls inside one of their names
        List<String> names = new ArrayList<String>(Arrays.asList("徐家汇", "田林"));
        try {
            for (int i = 0; i < 200; i++) {
                // Parent "21" and ids 2100 to 2299; each name repeats a long prefix, which pushes
                // the cached list past 10 KB.
                server.addRegion("21", String.valueOf(2100 + i), "漕河泾开发区第" + i + "商圈");
                names.add("漕河泾开发区第" + i + "商圈");
            }
            final ChooseLocationActivity a = Robolectric.buildActivity(ChooseLocationActivity.class,
                    new Intent().putExtra(ChooseLocationActivity.EXTRA_REGION_PARAM, "{}")).setup().get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(a, R.id.tv_region_sq).equals("徐家汇");
                }
            });
            a.findViewById(R.id.tv_region_sq).performClick();
            NumberPicker np = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_1);
            // Comparing the whole list catches any name cut or split at the 10 KB mark, not only a
            // wrong count.
            assertEquals(names, Arrays.asList(np.getDisplayedValues()));
        } finally {
            for (int i = 0; i < 200; i++) {
                // Removes exactly the ids added above, so later tests see the original region list
                // even when an assertion failed.
                server.removeRegion(String.valueOf(2100 + i));
            }
        }
    }

    @Test
    public void anEmptyRegionListShowsThePlaceholder() throws Exception {
        // the last download of the regions (within three days) gave none
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "regions_file_empty");
        // A cached list holding no regions.
        Files.write(file.toPath(), "[]".getBytes());
        PreferencesUtil.saveString("region_data_path", file.getPath());
        // A current timestamp makes the cache recent enough for the screen to use it rather than
        // download the regions again.
        PreferencesUtil.saveLong("region_last_update_time", System.currentTimeMillis());
        ChooseLocationActivity a = Robolectric.buildActivity(ChooseLocationActivity.class,
                new Intent().putExtra(ChooseLocationActivity.EXTRA_REGION_PARAM, "{}")).setup().get();
        a.findViewById(R.id.tv_region_province).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int picker : new int[] {R.id.np_1, R.id.np_2, R.id.np_3}) {
            // With no regions, each of the three levels shows exactly one placeholder row.
            assertEquals("[全部区域]", Arrays.toString(((NumberPicker) dialog.findViewById(picker)).getDisplayedValues()));
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming the placeholder leaves the province line empty rather than showing the
        // placeholder text.
        assertEquals("", text(a, R.id.tv_region_province));
    }

    @Test
    public void routeBetweenTwoPointsIsDrawnForEachMode() {
        // Location is initialised and idled before the screen opens.
        NeiruApplication.initLocation();
        idle();
        // Coordinates are passed as strings, not doubles.
        Intent route = new Intent().putExtra("title", "到店路线")
                .putExtra("start_latitude", "31.1956").putExtra("start_longitude", "121.4441")
                .putExtra("end_latitude", "31.2303").putExtra("end_longitude", "121.4536");
        MapLocationActivity a = Robolectric.buildActivity(MapLocationActivity.class, route).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        idle();
        // The route for the initially selected mode shows three overlays once pending work has
        // run.
        assertEquals(3, map.getOverlays().size());
        MapStatus status = map.getMapStatus();
        // The map centres on the midpoint of the two latitudes: (31.1956 + 31.2303) / 2 =
        // 31.21295.
        assertEquals((31.1956 + 31.2303) / 2, status.target.latitude, 1e-9);
        for (int tab : new int[] {R.id.lv_transit, R.id.lv_walking}) {
            a.findViewById(tab).performClick();
            // Switching mode clears the old route at once; the new one appears only after idle().
            assertEquals(0, map.getOverlays().size());
            idle();
            assertEquals(3, map.getOverlays().size());
        }

        // navigation: the web page without the Baidu Maps app, the app when it is there
        a.findViewById(R.id.title_bar_right_tv).performClick();
        // Without the maps app installed, navigation opens a web direction page.
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("http://api.map.baidu.com/direction?"));
        BaiduMapNavigation.setBaiduMapInstalled(true);
        a.findViewById(R.id.title_bar_right_tv).performClick();
        // The flag is reset right after the click and before the assertion, so the rest of the
        // test sees the app as not installed again.
        BaiduMapNavigation.setBaiduMapInstalled(false);
        assertEquals("com.baidu.BaiduMap", shadowOf(a).getNextStartedActivity().getPackage());

        // one point: a marker with its info window
        MapLocationActivity one = Robolectric.buildActivity(MapLocationActivity.class, new Intent()
                .putExtra("start_latitude", "31.1956").putExtra("start_longitude", "121.4441")
                .putExtra("infowindow_message", "美甲小铺")).setup().get();
        MapView view = (MapView) one.findViewById(R.id.bmapView);
        // A single point with no end gives one overlay.
        assertEquals(1, view.getMap().getOverlays().size());
        assertTrue(texts(view).contains("美甲小铺"));
        // Without a "title" extra the screen shows its default title.
        assertEquals("位置", text(one, R.id.title_bar_title));

        // an end with a zero coordinate is no destination: a marker without route modes or
        // navigation; leaving the screen releases its map
        ActivityController<MapLocationActivity> noEnd = Robolectric.buildActivity(MapLocationActivity.class, new Intent()
                .putExtra("start_latitude", "31.1956").putExtra("start_longitude", "121.4441")
                .putExtra("end_latitude", "0").putExtra("end_longitude", "121.4536")).setup();
        BaiduMap marker = ((MapView) noEnd.get().findViewById(R.id.bmapView)).getMap();
        assertEquals(1, marker.getOverlays().size());
        assertEquals(View.GONE, noEnd.get().findViewById(R.id.route).getVisibility());
        assertEquals(View.GONE, noEnd.get().findViewById(R.id.title_bar_right_tv).getVisibility());
        // Running the controller through pause, stop and destroy is what clears the map's
        // overlays.
        noEnd.pause().stop().destroy();
        assertEquals(0, marker.getOverlays().size());
    }
}
