/*
 * Drives the agent's request list: paging, filtering, the two hand-over actions on a row with
 * their printed receipt and saved box location, and the request report. @Before signs in, grants a
 * fixed location and waits for the first page, 30 of the 32 requests; @After closes the list. The
 * list, its RecyclerView, the count text and the sheets are static fields of MyRequestsActivity,
 * and the tests read them there. get() sends requests straight to the test server to set up or
 * check data.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.ghollakyar.Activity.MyRequestsActivity;
import org.cyririo.ghollakyar.Activity.RequestReportActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RequestsTest extends AppTestBase {

    private ActivityController<MyRequestsActivity> controller;

    @Before
    public void openList() {
        signIn();
        // Every test has a location to hand: latitude 35.7 and longitude 51.4.
        grantLocation(35.7, 51.4);
        // The visit dates live only in memory and outlive a test's application.
        MyRequestsActivity.FilteredVisitDateFrom = MyRequestsActivity.FilteredVisitDateTo = "";
        controller = Robolectric.buildActivity(MyRequestsActivity.class).setup().visible();
        waitUntil(() -> MyRequestsActivity.RequestList.size() == 30);
    }

    @After
    public void closeList() {
        controller.pause().stop().destroy();
    }

    /**
     * Grants the fine-location permission, enables the GPS provider and sets its last known fix,
     * so a location read through LocationManager returns this one.
     */
    private static void grantLocation(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
    }

    /**
     * Reads the whole body of a GET to the test server as UTF-8; try-with-resources closes the
     * stream even when reading fails.
     */
    private String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The bound row of the list for the given request id. */
    private RecyclerView.ViewHolder row(String requestId) {
        // Scrolling to the request's index makes the RecyclerView bind that row, and the holder is
        // looked up once it exists; an id not in the list fails the test.
        RecyclerView rv = MyRequestsActivity.RecyclerView;
        for (int i = 0; i < MyRequestsActivity.RequestList.size(); i++) {
            if (MyRequestsActivity.RequestList.get(i).GhollakRequestId.equals(requestId)) {
                rv.scrollToPosition(i);
                final int position = i;
                waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
                return rv.findViewHolderForAdapterPosition(position);
            }
        }
        throw new AssertionError("no row for request " + requestId);
    }

    /**
     * Reads the request's state straight from the list data, or null when the id is absent, so
     * tests can poll it while the server call completes.
     */
    private String state(String requestId) {
        for (int i = 0; i < MyRequestsActivity.RequestList.size(); i++)
            if (MyRequestsActivity.RequestList.get(i).GhollakRequestId.equals(requestId))
                return MyRequestsActivity.RequestList.get(i).GhollakRequestState;
        return null;
    }

    @Test
    public void listShowsCountAndLoadsNextPageOnScroll() {
        // The count shows all 32 requests while the first page holds 30.
        assertEquals("تعداد: 32", MyRequestsActivity.TxtCount.getText().toString());
        // Scrolling far past the end loads the next page, which brings the last 2 requests; the
        // last one's RequestRadif is 32.
        MyRequestsActivity.RecyclerView.scrollBy(0, 100000);
        waitUntil(() -> MyRequestsActivity.RequestList.size() == 32);
        assertEquals(32, MyRequestsActivity.RequestList.get(31).RequestRadif);
    }

    @Test
    public void leavingAndComingBackGoesOnFromTheNextPage() {
        // After a stop and restart, 32 distinct ids show that the next page was appended after the
        // first 30 without repeating any of them.
        controller.pause().stop().restart().resume();
        MyRequestsActivity.RecyclerView.scrollBy(0, 100000);
        waitUntil(() -> MyRequestsActivity.RequestList.size() == 32);
        assertEquals(32, MyRequestsActivity.RequestList.stream().map(r -> r.GhollakRequestId).distinct().count());
    }

    @Test
    public void filterNarrowsListAndClearRestoresIt() {
        MyRequestsActivity activity = controller.get();
        activity.findViewById(R.id.txt_showFilter).performClick();
        waitUntil(() -> MyRequestsActivity.FilterGhollakBottomSheet.dialog != null
                && ((android.widget.Spinner) MyRequestsActivity.FilterGhollakBottomSheet.dialog
                .findViewById(R.id.spinner_bts_a_requestlist_filter_ghollaktype)).getAdapter() != null);
        Dialog sheet = MyRequestsActivity.FilterGhollakBottomSheet.dialog;
        ((EditText) sheet.findViewById(R.id.edt_bts_filterMobile)).setText("09123333333");
        ((EditText) sheet.findViewById(R.id.edt_bts_filterBazdidDateFrom_month)).setText("4");
        // A visit date with only its month set is refused with a snackbar inside the sheet, which
        // snackOf reads.
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        assertEquals("لطفا تاریخ را به صورت کامل وارد کنید", snackOf(sheet));
        ((EditText) sheet.findViewById(R.id.edt_bts_filterBazdidDateFrom_day)).setText("1");
        ((EditText) sheet.findViewById(R.id.edt_bts_filterBazdidDateTo_month)).setText("6");
        ((EditText) sheet.findViewById(R.id.edt_bts_filterBazdidDateTo_day)).setText("31");
        // A refresh still in flight gives way to the filter.
        activity.findViewById(R.id.layout_refresh).performClick();
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        // Filtering by mobile and a visit date range leaves 3 requests, all with that mobile, and
        // the mobile is saved in the preferences.
        waitUntil(() -> MyRequestsActivity.TxtCount.getText().toString().equals("تعداد: 3"));
        assertEquals(3, MyRequestsActivity.RequestList.size());
        for (int i = 0; i < 3; i++)
            assertEquals("09123333333", MyRequestsActivity.RequestList.get(i).Mobile);
        assertEquals("09123333333", Master.PREFERENCES.getString("FilteredMobile_Request", ""));

        activity.findViewById(R.id.txt_showFilter).performClick();
        // Reopening gives a new sheet; clearing goes back to the first page of 30 and the full
        // count of 32.
        waitUntil(() -> MyRequestsActivity.FilterGhollakBottomSheet.dialog != sheet
                && MyRequestsActivity.FilterGhollakBottomSheet.dialog.isShowing());
        MyRequestsActivity.FilterGhollakBottomSheet.dialog.findViewById(R.id.btn_bts_clear_filter).performClick();
        waitUntil(() -> MyRequestsActivity.RequestList.size() == 30);
        assertEquals("تعداد: 32", MyRequestsActivity.TxtCount.getText().toString());
    }

    @Test
    public void filterBeforeTypesLoadSetsNoTypeFilter() throws Exception {
        // With the closed port the type spinner never gets entries, so filtering sets
        // FilteredGhollakTypeId to "" at once, and the list's reload then ends with the server
        // error snackbar.
        pointAtClosedPort();
        controller.get().findViewById(R.id.txt_showFilter).performClick();
        waitUntil(() -> MyRequestsActivity.FilterGhollakBottomSheet.dialog != null
                && MyRequestsActivity.FilterGhollakBottomSheet.dialog.isShowing());
        MyRequestsActivity.FilterGhollakBottomSheet.dialog.findViewById(R.id.btn_bts_filter).performClick();
        assertEquals("", MyRequestsActivity.FilteredGhollakTypeId);
        waitUntil(() -> snackText(controller.get()).equals("هنگام دریافت اطلاعات از سرور خطایی رخ داد"));
    }

    @Test
    public void agentToPersonHandsBoxOverAndStoresLocation() throws Exception {
        // Request 4's row shows the deliver-to-person button. Submitting without a box number is
        // refused inside the sheet; with 1004 the request's state changes, the row hides the
        // button and the location is stored.
        View button = row("4").itemView.findViewById(R.id.deliver_agent_to_person);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitUntil(() -> MyRequestsActivity.AgentToPersonBottomSheet.dialog != null
                && MyRequestsActivity.AgentToPersonBottomSheet.dialog.isShowing());
        Dialog sheet = MyRequestsActivity.AgentToPersonBottomSheet.dialog;
        sheet.findViewById(R.id.btn_bts_submit).performClick();
        assertEquals("شماره قلک وارد نشده است", snackOf(sheet));
        ((EditText) sheet.findViewById(R.id.edt_bts_filterGhollakNo)).setText("1004");
        sheet.findViewById(R.id.btn_bts_submit).performClick();
        waitUntil(() -> "تحویل مامور به نیکوکار".equals(state("4")));
        assertEquals(View.GONE, row("4").itemView.findViewById(R.id.deliver_agent_to_person).getVisibility());
        waitUntil(() -> snackText(controller.get()).equals("مکان با موفقیت ذخیره شد"));
        // The stored location matches the granted one, with X as the longitude 51.4 and Y as the
        // latitude 35.7.
        assertEquals("{\"X\":\"51.4\",\"Y\":\"35.7\"}", get("/api/Gholak/GetLocation?gholakId=1004&personId=104"));
    }

    @Test
    public void personToAgentTakesBoxBackAndAsksBeforeReplacingLocation() throws Exception {
        stubs.PosDevice device = new stubs.PosDevice();
        downloadPics();
        get("/api/Gholak/SetLocation?gholakId=1003&PersonId=103&x=1&y=2");
        // Box 1003 was given the location 1, 2 just above, so the hand-back finds one already
        // stored and asks before replacing it.
        row("3").itemView.findViewById(R.id.deliver_person_to_agent).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.editNumber) != null);
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        // The number dialog comes filled with box 1003; confirming it changes the state, prints
        // the receipt and opens the location question.
        assertEquals("1003", ((EditText) numberDialog.findViewById(R.id.editNumber)).getText().toString());
        numberDialog.findViewById(R.id.btn_yes).performClick();
        Dialog locationDialog = nextDialog(numberDialog);
        assertNotNull(locationDialog.findViewById(R.id.btn_dialog_resid_yes));
        waitUntil(() -> "تحویل نیکوکار به مامور".equals(state("3")));
        waitUntil(() -> device.prints.size() == 1);
        assertTrue(PosTest.printedText(device.prints.get(0), "نیکوکار محترم : حسن کریمی\nقلک شما به شماره : 1003\nدر تاریخ: "
                + org.cyririo.ghollakyar.Util.ShamsiDateUtil.getCurrentShamsiDate() + "\nتحویل به مامور خیریه گردید\n\n--------------------------------------\n\n\n\n"));
        locationDialog.findViewById(R.id.btn_dialog_resid_yes).performClick();
        // get() throws checked exceptions, which the lambda rethrows unchecked; the wait ends once
        // the stored location holds the granted longitude 51.4 in place of the old one.
        waitUntil(() -> {
            try {
                return get("/api/Gholak/GetLocation?gholakId=1003&personId=103").contains("51.4");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(View.GONE, row("3").itemView.findViewById(R.id.deliver_person_to_agent).getVisibility());
    }

    @Test
    public void reportShowsCountsUnderTheirHeadings() {
        RequestReportActivity report = Robolectric.buildActivity(RequestReportActivity.class).setup().get();
        TextView total = report.findViewById(R.id.total);
        // The counts are read once the total reaches 32; the four under their headings are 6, 10,
        // 5 and 0.
        waitUntil(() -> total.getText().toString().equals("32"));
        assertEquals("6", ((TextView) report.findViewById(R.id.Registration_new)).getText().toString());
        assertEquals("10", ((TextView) report.findViewById(R.id.registration_takhlie)).getText().toString());
        assertEquals("5", ((TextView) report.findViewById(R.id.returned_new)).getText().toString());
        assertEquals("0", ((TextView) report.findViewById(R.id.returned_takhlie)).getText().toString());
        // A stored type filter is sent: only emptying requests have boxes of type 1.
        Master.PREFERENCES.edit().putInt("lastSelectedId_Requestreport", 1).commit();
        // A second report is built so that it reads the stored type id when it is created, and its
        // total drops from 32 to 10.
        RequestReportActivity typed = Robolectric.buildActivity(RequestReportActivity.class).setup().get();
        waitUntil(() -> ((TextView) typed.findViewById(R.id.total)).getText().toString().equals("10"));
    }

    /**
     * Reads the snackbar text from the dialog's own window, where the sheet shows its snackbar,
     * and gives "" when none is shown; waitUntil is first called with a condition that already
     * holds.
     */
    private static String snackOf(Dialog dialog) {
        waitUntil(() -> true);
        View v = dialog.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
