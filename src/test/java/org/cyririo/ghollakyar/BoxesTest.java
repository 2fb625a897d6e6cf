/*
 * Drives the box list, a box's folder and a receiver's folder against the server the base class
 * starts, and asserts on the rows and counts its data yields. Each test signs in, opens
 * GhollakListActivity and waits for its first page of 30 boxes; @After takes that activity down.
 * The list's state lives in static fields of GhollakListActivity and is read directly. Screens
 * opened from a row are built by hand from the intent the row started.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.ghollakyar.Activity.GholakFolderActivity;
import org.cyririo.ghollakyar.Activity.GhollakListActivity;
import org.cyririo.ghollakyar.Activity.ReceiverFolderActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.PosDevice;

/**
 * Native graphics make Robolectric really draw into bitmaps and canvases.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxesTest extends AppTestBase {

    private ActivityController<GhollakListActivity> controller;
    private GhollakListActivity list;

    @Before
    public void openList() {
        signIn();
        controller = Robolectric.buildActivity(GhollakListActivity.class).setup().visible();
        list = controller.get();
        waitUntil(() -> GhollakListActivity.GhollakList.size() == 30);
    }

    @After
    public void closeList() {
        controller.pause().stop().destroy();
    }

    @Test
    public void listPagesFiltersAndClears() {
        // The label reports the server's total of 32 while only the first 30 are loaded.
        assertEquals("تعداد: 32", GhollakListActivity.TxtCount.getText().toString());
        // Back from another screen, paging goes on from the next page.
        controller.pause().stop().restart().resume();
        // Scrolling far past the end asks for the next page; the distinct-id check shows the
        // resume did not load a page twice.
        GhollakListActivity.RecyclerView.scrollBy(0, 100000);
        waitUntil(() -> GhollakListActivity.GhollakList.size() == 32);
        assertEquals(32, GhollakListActivity.GhollakList.stream().mapToLong(g -> g.GhollakId).distinct().count());

        list.findViewById(R.id.txt_showFilter).performClick();
        // Waiting for the type spinner's adapter means the box types have loaded before the filter
        // is used.
        waitUntil(() -> GhollakListActivity.FilterGhollakBottomSheet.dialog != null
                && ((android.widget.Spinner) GhollakListActivity.FilterGhollakBottomSheet.dialog
                .findViewById(R.id.spinner_bts_a_ghollaklist_filter_ghollaktype)).getAdapter() != null);
        Dialog sheet = GhollakListActivity.FilterGhollakBottomSheet.dialog;
        ((EditText) sheet.findViewById(R.id.edt_bts_filterGhollakNo)).setText("503");
        // A refresh still in flight gives way to the filter.
        list.findViewById(R.id.layout_refresh).performClick();
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        // The number 503 matches one box, whose id is 1003.
        waitUntil(() -> GhollakListActivity.TxtCount.getText().toString().equals("تعداد: 1"));
        assertEquals(1003, GhollakListActivity.GhollakList.get(0).GhollakId);

        // An emptied field is no longer stored, and a name with a space is sent whole.
        list.findViewById(R.id.txt_showFilter).performClick();
        // Each tap opens a new sheet instance, found as the dialog shown after the previous one.
        Dialog byName = nextDialog(sheet);
        ((EditText) byName.findViewById(R.id.edt_bts_filterGhollakNo)).setText("");
        ((EditText) byName.findViewById(R.id.edt_bts_filterReceiver)).setText("علی رضایی");
        android.widget.Spinner type = byName.findViewById(R.id.spinner_bts_a_ghollaklist_filter_ghollaktype);
        waitUntil(() -> type.getAdapter() != null);
        // Picks the third entry of the loaded type list.
        type.setSelection(2);
        byName.findViewById(R.id.btn_bts_filter).performClick();
        waitUntil(() -> GhollakListActivity.TxtCount.getText().toString().equals("تعداد: 2"));
        // The number filter now holds "" instead of the earlier "503".
        assertEquals("", Master.PREFERENCES.getString("FilteredGhollakNo_GhollakList", null));

        list.findViewById(R.id.txt_showFilter).performClick();
        nextDialog(byName).findViewById(R.id.btn_bts_clear_filter).performClick();
        // Clearing returns to the unfiltered first page.
        waitUntil(() -> GhollakListActivity.GhollakList.size() == 30);
    }

    @Test
    public void filterBeforeTypesLoadSetsNoTypeFilter() throws Exception {
        // With the server unreachable the types never load, so the filter is pressed on an empty
        // spinner.
        pointAtClosedPort();
        list.findViewById(R.id.txt_showFilter).performClick();
        // null matches any showing dialog, since none was shown before.
        nextDialog(null).findViewById(R.id.btn_bts_filter).performClick();
        assertEquals("", GhollakListActivity.FilteredGhollakTypeId);
        waitUntil(() -> snackText(list).equals("هنگام دریافت اطلاعات از سرور خطایی رخ داد"));
    }

    /**
     * Pauses and stops the list before building the folder, as leaving it for the folder would.
     */
    private GholakFolderActivity openFolderOfFirstBox() {
        rowView(GhollakListActivity.RecyclerView, 0, R.id.layout_list_item_a_myGhabz_main).performClick();
        Intent open = startedBy(list);
        assertEquals(1001, open.getLongExtra("GholakId", 0));
        controller.pause().stop();
        return Robolectric.buildActivity(GholakFolderActivity.class, open).setup().visible().get();
    }

    @Test
    public void folderIssuesCountsAndPrintsReceipt() {
        // The test reads prints to count the receipts that reach the device.
        PosDevice device = new PosDevice();
        GholakFolderActivity folder = openFolderOfFirstBox();
        RecyclerView receivers = folder.findViewById(R.id.recyclerView_a_gholakFolder_receivers);
        assertEquals("علی رضایی", ((TextView) rowView(receivers, 0, R.id.txt_lItem_receiverName)).getText().toString());

        RecyclerView bills = folder.findViewById(R.id.recyclerView_a_gholakFolder_bills);
        ((com.google.android.material.tabs.TabLayout) folder.findViewById(R.id.tabLayout_a_gholakFolder)).getTabAt(1).select();
        // Selecting tab 1 shows the box's bills, of which the server gives two.
        waitUntil(() -> bills.getAdapter() != null && bills.getAdapter().getItemCount() == 2);
        folder.findViewById(R.id.img_addGhabz).performClick();
        Dialog create = nextDialog(null);
        // Submitting the dialog unchanged creates a bill with amount 0, shown first in the list.
        create.findViewById(R.id.btn_create_ghabz_submit).performClick();
        waitUntil(() -> bills.getAdapter().getItemCount() == 3);
        assertEquals(Lib.persianNumber("0") + " ریال", ((TextView) rowView(bills, 0, R.id.txt_lItem_amount)).getText().toString());

        rowView(bills, 0, R.id.btn_lItem_print).performClick();
        // An uncounted bill gets only a snackbar and no confirm dialog, so the count dialog is the
        // next one after create.
        waitUntil(() -> snackText(folder).equals("قبض در این وضعیت قابل چاپ نیست"));
        rowView(bills, 0, R.id.btn_lItem_count).performClick();
        Dialog count = nextDialog(create);
        ((EditText) count.findViewById(R.id.edt_count_dialog_amount)).setText("90000");
        count.findViewById(R.id.btn_count_dialog_submit).performClick();
        // The entered 90000 comes back grouped as 90,000 and shown in Persian digits.
        waitUntil(() -> ((TextView) rowView(bills, 0, R.id.txt_lItem_amount)).getText().toString()
                .equals(Lib.persianNumber("90,000") + " ریال"));

        // Without the charity's print image nothing is drawn, and the receipt is not reported printed.
        rowView(bills, 0, R.id.btn_lItem_print).performClick();
        // The confirm dialog appears once the bill is counted.
        Dialog unprinted = nextDialog(count);
        unprinted.findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> snackText(folder).equals("هنگام چاپ قبض خطایی رخ داد"));
        assertEquals(0, device.prints.size());

        // Stores the print and logo images, after which the same confirm reaches the device once.
        downloadPics();
        rowView(bills, 0, R.id.btn_lItem_print).performClick();
        nextDialog(unprinted).findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> device.prints.size() == 1);
    }

    @Test
    public void receiverFolderListsThePersonsBoxesAndOpensOne() {
        GholakFolderActivity folder = openFolderOfFirstBox();
        RecyclerView receivers = folder.findViewById(R.id.recyclerView_a_gholakFolder_receivers);
        rowView(receivers, 0, R.id.btn_lItem_receiverDetails).performClick();
        Intent open = startedBy(folder);
        // The first receiver's details open person 101's folder.
        assertEquals(101, open.getLongExtra("PersonId", 0));
        ReceiverFolderActivity person = Robolectric.buildActivity(ReceiverFolderActivity.class, open).setup().visible().get();
        RecyclerView boxes = person.findViewById(R.id.recyclerView_receiverGholaks);
        waitUntil(() -> boxes.getAdapter() != null);
        assertEquals(2, boxes.getAdapter().getItemCount());
        // Row 1 is the person's second box, id 1005.
        rowView(boxes, 1, R.id.btn_lItem_openGholak).performClick();
        assertEquals(1005, startedBy(person).getLongExtra("GholakId", 0));
    }
}
