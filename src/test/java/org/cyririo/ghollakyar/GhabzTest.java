/*
 * Drives the receipt screens end to end against the test server: the receipt list, its filter
 * sheet, the edit form, the result screen and the report. Each test signs in, opens the list and
 * waits for its 8 receipts, and the list is torn down after each test. Much of the checked state
 * lives in static fields of the activities and sheets, so the tests read the list and the dialogs
 * through the classes rather than through activity instances. The second test also follows a new
 * receipt out to the printer stub and to the server's record of sent SMS.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.ghollakyar.Activity.GhabzCreateResultActivty;
import org.cyririo.ghollakyar.Activity.GhabzEditActivity;
import org.cyririo.ghollakyar.Activity.GhabzReportActivity;
import org.cyririo.ghollakyar.Activity.MainActivity;
import org.cyririo.ghollakyar.Activity.MyGhabzActivity;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.ghollakyar.Other.CustomSpinner;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.PosDevice;

/**
 * Native graphics give drawn bitmaps real pixels, which the printed-receipt comparison in
 * PosTest.printedText relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhabzTest extends AppTestBase {

    private ActivityController<MyGhabzActivity> controller;
    private MyGhabzActivity list;

    @Before
    public void openList() {
        signIn();
        controller = Robolectric.buildActivity(MyGhabzActivity.class).setup().visible();
        list = controller.get();
        // Every test starts from the full, unfiltered list of 8 receipts, and the filter test's
        // clear step expects to get back to this count.
        waitUntil(() -> MyGhabzActivity.GhabzListTakhlie.size() == 8);
    }

    @After
    public void closeList() {
        controller.pause().stop().destroy();
    }

    /**
     * Waits for a filter sheet that is showing and is not the one passed in, so a reopened sheet
     * is not mistaken for the earlier one; pass null for the first opening.
     */
    private static Dialog filterSheet(Dialog old) {
        waitUntil(() -> MyGhabzActivity.FilterGhabzBottomSheet.dialog != null
                && MyGhabzActivity.FilterGhabzBottomSheet.dialog != old
                && MyGhabzActivity.FilterGhabzBottomSheet.dialog.isShowing());
        return MyGhabzActivity.FilterGhabzBottomSheet.dialog;
    }

    @Test
    public void filterNarrowsReceiptsAndClearRestoresThem() {
        list.findViewById(R.id.txt_showFilter).performClick();
        Dialog sheet = filterSheet(null);
        // With no saved choice every status filter is on, and the sheet shows it so.
        assertTrue(((CheckBox) sheet.findViewById(R.id.check_sader)).isChecked());
        ((EditText) sheet.findViewById(R.id.edt_bts_filterFamilyReceiver)).setText("رضایی");
        // A refresh still in flight gives way to the filter.
        list.findViewById(R.id.layout_refresh).performClick();
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        // Filtering on the family name cuts the 8 receipts down to the 3 that carry it.
        waitUntil(() -> MyGhabzActivity.GhabzListTakhlie.size() == 3);
        // The status choice that the sheet showed checked is still on after filtering.
        assertTrue(MyGhabzActivity.filterSaderShodeh);
        for (int i = 0; i < 3; i++)
            assertEquals("رضایی", MyGhabzActivity.GhabzListTakhlie.get(i).Family);

        list.findViewById(R.id.txt_showFilter).performClick();
        // Reopening the filter gives a new sheet object, so it is looked up against the old one
        // before the filter is cleared.
        filterSheet(sheet).findViewById(R.id.btn_bts_clear_filter).performClick();
        waitUntil(() -> MyGhabzActivity.GhabzListTakhlie.size() == 8);
    }

    @Test
    public void newReceiptIsPrintedTextedListedAndCounted() throws Exception {
        PosDevice device = new PosDevice();
        downloadPics();
        list.findViewById(R.id.btn_newGhabz).performClick();
        // The list is paused and stopped as it would be when the edit form comes to the front;
        // startedBy(list) then gives the form the intent the list's button produced.
        controller.pause().stop();
        ActivityController<GhabzEditActivity> editing = Robolectric.buildActivity(GhabzEditActivity.class, startedBy(list)).setup().visible();
        GhabzEditActivity edit = editing.get();
        // PersonId is static and may still hold a choice from earlier, so it is cleared to make
        // the first submit fail for lack of a person.
        GhabzEditActivity.PersonId = 0;
        edit.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> snackText(edit).equals("نیکوکار انتخاب نشده است"));

        edit.findViewById(R.id.layout_searchPerson).performClick();
        waitUntil(() -> BtsSearchPerson.Dialog != null && BtsSearchPerson.Dialog.isShowing());
        Dialog search = BtsSearchPerson.Dialog;
        ((EditText) search.findViewById(R.id.edt_bts_personName)).setText("رضایی");
        search.findViewById(R.id.btn_bts_search).performClick();
        RecyclerView persons = search.findViewById(R.id.recyclerView_bts_persons);
        // The first row of the search results is picked, and the form then shows that person's
        // full name.
        rowView(persons, 0, R.id.layout_lItem_main).performClick();
        assertEquals("علی رضایی", ((TextView) edit.findViewById(R.id.txt_personFullName)).getText().toString());
        // A short trip to another app keeps the chosen person.
        editing.pause().stop().restart().resume();

        ((EditText) edit.findViewById(R.id.edt_ghollakNo)).setText("1001");
        ((EditText) edit.findViewById(R.id.edt_ghabzAmount)).setText("150000");
        CustomSpinner type = edit.findViewById(R.id.spinner_bts_a_newghabz_ghollak_type);
        waitUntil(() -> type.getAdapter() != null);
        // The spinner's entries load asynchronously, so its adapter is awaited first; opening it,
        // setting the second entry and giving the window focus back follows the steps of a user's
        // pick.
        type.performClick();
        type.setSelection(1);
        type.onWindowFocusChanged(true);
        edit.findViewById(R.id.btn_submit).performClick();
        // Valid input makes the form finish, and the result screen is then built from the intent
        // the form started.
        waitUntil(edit::isFinishing);
        editing.pause().stop().destroy();
        GhabzCreateResultActivty result = Robolectric.buildActivity(GhabzCreateResultActivty.class, startedBy(edit)).setup().get();
        String id = ((TextView) result.findViewById(R.id.txt_ghabzId)).getText().toString();
        // The list later grows from 8 to 9 receipts, and the new receipt's number shown here is 9.
        assertEquals("شماره قبض: " + Lib.persianNumber("9"), id);

        // The PosDevice stub keeps each print as a file; the expected receipt holds the chosen
        // person, box 1001, today's date and the amount 150000 written as 150,000.
        waitUntil(() -> device.prints.size() == 1);
        String bill = "نیکوکار محترم : علی رضایی\nقلک شما به شماره : 1001\nدر تاریخ: " + ShamsiDateUtil.getCurrentShamsiDate()
                + "\nشمارش شد و مبلغ : 150,000 ریال \nتحویل به مامور خیریه گردید\n\n--------------------------------------\n\n\n\n";
        assertTrue(PosTest.printedText(device.prints.get(0), bill));
        // The SMS goes to the chosen person's mobile and its message begins with the receipt
        // number 9.
        waitUntil(() -> server.sentSms.size() == 1);
        assertEquals("09121111111", server.sentSms.get(0).getString("Mobile"));
        assertTrue(server.sentSms.get(0).getString("message").startsWith("قبض شماره 9 "));

        result.findViewById(R.id.btn_go_home).performClick();
        // startedBy(result) is the intent the home button fired.
        assertEquals(MainActivity.class.getName(), startedBy(result).getComponent().getClassName());

        // The next receipt's type is chosen again, not taken over from this one.
        GhabzEditActivity next = Robolectric.buildActivity(GhabzEditActivity.class).setup().get();
        // Setting the static PersonId directly skips the search, so the missing type is the only
        // reason left for the submit to be refused.
        GhabzEditActivity.PersonId = 101;
        ((EditText) next.findViewById(R.id.edt_ghollakNo)).setText("1001");
        ((EditText) next.findViewById(R.id.edt_ghabzAmount)).setText("1000");
        next.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> snackText(next).equals("نوع قلک وارد نشده است"));

        // A new list instance reloads from the server and now holds the new receipt as its 9th; it
        // replaces controller so the @After step closes it.
        controller = Robolectric.buildActivity(MyGhabzActivity.class).setup();
        waitUntil(() -> MyGhabzActivity.GhabzListTakhlie.size() == 9);
        GhabzReportActivity report = Robolectric.buildActivity(GhabzReportActivity.class).setup().get();
        TextView counted = report.findViewById(R.id.countednum);
        // The report fills asynchronously, so the sum is checked only once the count has arrived.
        waitUntil(() -> counted.getText().toString().equals("3"));
        assertEquals("520,000  ریال", ((TextView) report.findViewById(R.id.countedsum)).getText().toString());
    }
}
