/*
 * Drives the box hand-over form: picking a person through the search sheet, an address and a
 * street through their sheets, choosing box types and a number, submitting, and the result and
 * folder screens that follow. It also covers adding a new person, editing a person's mobile, and
 * two screens reached from elsewhere, the agent's streets and the performance report. The form's
 * chosen person, street, address and mobile spinner are static fields, so @Before resets the first
 * three and the helpers read the spinner through the class. The expected names and numbers are
 * those the shared test server returns.
 */
package org.cyririo.ghollakyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.ghollakyar.Activity.GhabzReportActivity;
import org.cyririo.ghollakyar.Activity.MainActivity;
import org.cyririo.ghollakyar.Activity.MyStreetsActivity;
import org.cyririo.ghollakyar.Activity.PerformanceReportActivity;
import org.cyririo.ghollakyar.Activity.PersonCreateResultActivity;
import org.cyririo.ghollakyar.Activity.ReceiverFolderActivity;
import org.cyririo.ghollakyar.Activity.RequestReportActivity;
import org.cyririo.ghollakyar.Activity.TahvilGhollakActivity;
import org.cyririo.ghollakyar.Activity.TahviliCreateResultActivity;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.ghollakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.ghollakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.ghollakyar.Model.PersonMobileViewModel;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HandOverTest extends AppTestBase {

    private ActivityController<TahvilGhollakActivity> controller;
    private TahvilGhollakActivity form;

    @Before
    public void openForm() {
        signIn();
        // The chosen person, street and address are static and outlive a test's application.
        TahvilGhollakActivity.PersonId = -1;
        TahvilGhollakActivity.StreetId = -1;
        TahvilGhollakActivity.Address = "";
        // The form is built only after the statics are reset, so it starts with no person, street
        // or address.
        controller = Robolectric.buildActivity(TahvilGhollakActivity.class).setup().visible();
        form = controller.get();
    }

    /**
     * Opens the person search sheet, searches for the given text and clicks the first result row;
     * callers pass text that matches at least one person in the server's data.
     */
    private void pickPerson(String text) {
        form.findViewById(R.id.layout_searchPerson).performClick();
        waitUntil(() -> BtsSearchPerson.Dialog != null && BtsSearchPerson.Dialog.isShowing());
        Dialog sheet = BtsSearchPerson.Dialog;
        ((EditText) sheet.findViewById(R.id.edt_bts_personName)).setText(text);
        sheet.findViewById(R.id.btn_bts_search).performClick();
        rowView(sheet.findViewById(R.id.recyclerView_bts_persons), 0, R.id.layout_lItem_main).performClick();
    }

    /**
     * The mobile spinner fills only after a person is chosen, so this waits for a selection before
     * reading its Mobile; the value is passed through Lib.englishNumber before the tests compare
     * it.
     */
    private String mobile() {
        waitUntil(() -> TahvilGhollakActivity.SpinnerMobile.getSelectedItem() != null);
        return Lib.englishNumber(((PersonMobileViewModel) TahvilGhollakActivity.SpinnerMobile.getSelectedItem()).Mobile);
    }

    @Test
    public void handOverIsSearchedSubmittedAndShown() {
        form.findViewById(R.id.layout_searchPerson).performClick();
        waitUntil(() -> BtsSearchPerson.Dialog != null && BtsSearchPerson.Dialog.isShowing());
        // Searching with an empty field is refused with a toast, and the sheet is then dismissed
        // before the real search.
        BtsSearchPerson.Dialog.findViewById(R.id.btn_bts_search).performClick();
        assertEquals("عبارت جستجو را وارد کنید", ShadowToast.getTextOfLatestToast());
        BtsSearchPerson.Dialog.dismiss();

        pickPerson("کریمی");
        assertEquals("حسن کریمی", ((EditText) form.findViewById(R.id.edt_tahvilGirande)).getText().toString());
        assertEquals("09123333333", mobile());
        // A short trip to another app keeps the chosen person.
        controller.pause().stop().restart().resume();

        form.findViewById(R.id.btn_select_address).performClick();
        waitUntil(() -> BtsSelectAddress.BtsDialog != null && BtsSelectAddress.BtsDialog.isShowing());
        // Picking the first address row stores its text in the static Address.
        rowView(BtsSelectAddress.BtsDialog.findViewById(R.id.recyclerView_bts_addresses), 0, R.id.layout_lItem_main).performClick();
        assertEquals("خیابان بهار پلاک 3", TahvilGhollakActivity.Address);

        form.findViewById(R.id.img_searchStreet).performClick();
        waitUntil(() -> BtsSearchStreet.BtsDialog != null && BtsSearchStreet.BtsDialog.isShowing());
        // Picking the first street row sets StreetId to 1.
        rowView(BtsSearchStreet.BtsDialog.findViewById(R.id.recyclerView_bts_streets), 0, R.id.layout_lItem_main).performClick();
        assertEquals(1, TahvilGhollakActivity.StreetId);

        android.widget.Spinner type = form.findViewById(R.id.spinner_ghollakType_tahvili);
        // The box-type list loads asynchronously, so its adapter is awaited before the second
        // entry is chosen; the emptying-type spinner is set without waiting.
        waitUntil(() -> type.getAdapter() != null);
        type.setSelection(1);
        ((android.widget.Spinner) form.findViewById(R.id.spinner_ghollakTakhlie_Type)).setSelection(2);
        ((EditText) form.findViewById(R.id.edt_ghollakNo)).setText("777");
        form.findViewById(R.id.btn_submit).performClick();
        // A successful submit starts the result activity, so the wait is on the next started
        // activity rather than on a message.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        TahviliCreateResultActivity result = Robolectric.buildActivity(TahviliCreateResultActivity.class, startedBy(form)).setup().get();
        assertEquals("شماره قلک: " + Lib.persianNumber("7771"),
                ((TextView) result.findViewById(R.id.txt_ghollak_person_id)).getText().toString());

        result.findViewById(R.id.btn_moshtarakFolder).performClick();
        // The receiver's folder lists 2 boxes once its adapter is set.
        ReceiverFolderActivity folder = Robolectric.buildActivity(ReceiverFolderActivity.class, startedBy(result)).setup().get();
        RecyclerView boxes = folder.findViewById(R.id.recyclerView_receiverGholaks);
        waitUntil(() -> boxes.getAdapter() != null);
        assertEquals(2, boxes.getAdapter().getItemCount());
        result.findViewById(R.id.btn_go_home).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(result).getComponent().getClassName());
        // Going home both starts MainActivity and finishes the result screen.
        assertTrue(result.isFinishing());
    }

    @Test
    public void submitBeforeTypesLoadAsksForTheType() throws Exception {
        // With the server address pointed at a closed port, the new form's box-type request fails,
        // and the wait ends when its progress bar stops showing.
        pointAtClosedPort();
        form = Robolectric.buildActivity(TahvilGhollakActivity.class).setup().visible().get();
        waitUntil(() -> form.findViewById(R.id.prgBar_spinner_ghollakType).getVisibility() != android.view.View.VISIBLE);
        // The real server address is written back with commit, which returns only after the write,
        // so the person search and the mobile load that follow reach the server.
        Master.PREFERENCES.edit().putString("BASE_URL", server.baseUrl()).commit();
        pickPerson("کریمی");
        // mobile() is called only to wait until the mobile spinner has a selection.
        mobile();
        // Address is set directly, leaving the box type as the only field not given.
        TahvilGhollakActivity.Address = "خیابان بهار پلاک 3";
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> snackText(form).equals("نوع قلک تعیین نشده است"));
    }

    @Test
    public void addedPersonIsSetShownAndFoundByTheNextSearch() {
        // Submitting the add-person sheet empty is refused with a toast; with name, family and
        // mobile filled, the server creates person 105 and the form opens the result screen.
        form.findViewById(R.id.layout_a_addPerson).performClick();
        Dialog sheet = nextDialog(null);
        sheet.findViewById(R.id.btn_bts_submit).performClick();
        assertEquals("نام و نام خانوادگی را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edt_bts_name)).setText("نرگس");
        ((EditText) sheet.findViewById(R.id.edt_bts_family)).setText("نادری");
        ((EditText) sheet.findViewById(R.id.edt_bts_mobile)).setText("09127777777");
        sheet.findViewById(R.id.btn_bts_submit).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent created = startedBy(form);
        assertEquals(PersonCreateResultActivity.class.getName(), created.getComponent().getClassName());
        // The new id 105 reaches both the result intent and the form's static PersonId, and the
        // mobile spinner shows the number just entered.
        assertEquals(105, created.getLongExtra("PersonId", 0));
        assertEquals(105, TahvilGhollakActivity.PersonId);
        assertEquals("09127777777", mobile());

        PersonCreateResultActivity shown = Robolectric.buildActivity(PersonCreateResultActivity.class, created).setup().get();
        shown.findViewById(R.id.btn_go_home).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(shown).getComponent().getClassName());
        assertTrue(shown.isFinishing());

        // Clearing PersonId and searching by the new family name shows that the server kept the
        // person: the first match sets PersonId back to 105.
        TahvilGhollakActivity.PersonId = -1;
        pickPerson("نادری");
        assertEquals(105, TahvilGhollakActivity.PersonId);
    }

    @Test
    public void contactInfoIsEditedAndReadBack() {
        form.findViewById(R.id.btn_edit_personContactInfo).performClick();
        // Editing contact info before any person is picked only shows a snackbar.
        waitUntil(() -> snackText(form).equals("نیکوکار مشخص نشده است"));
        pickPerson("موسوی");
        assertEquals("09124444444", mobile());

        form.findViewById(R.id.btn_edit_personContactInfo).performClick();
        // The latest dialog might not be the contact sheet, so the wait also checks that it holds
        // the mobile field; the field itself fills asynchronously with the person's current
        // mobile.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bts_edt_mobile) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText edtMobile = sheet.findViewById(R.id.bts_edt_mobile);
        waitUntil(() -> edtMobile.getText().toString().equals("09124444444"));
        edtMobile.setText("09125555555");
        sheet.findViewById(R.id.bts_btn_submit).performClick();
        waitUntil(() -> "اطلاعات تماس با موفقیت ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the form's mobile spinner is refreshed to the edited number.
        waitUntil(() -> mobile().equals("09125555555"));

        form.findViewById(R.id.btn_edit_personContactInfo).performClick();
        // nextDialog(sheet) waits for a sheet other than the first one, so the read-back comes
        // from a freshly loaded sheet.
        EditText again = nextDialog(sheet).findViewById(R.id.bts_edt_mobile);
        waitUntil(() -> again.getText().toString().equals("09125555555"));
    }

    @Test
    public void streetsListShowsTheAgentsStreets() {
        MyStreetsActivity streets = Robolectric.buildActivity(MyStreetsActivity.class).setup().visible().get();
        RecyclerView rv = streets.findViewById(R.id.recyclerView_a_myStreets);
        // The agent has 3 streets, and row 1's name text contains the expected street.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        assertTrue(((TextView) rowView(rv, 1, R.id.txt_lItem_streetName)).getText().toString().contains("خیابان آزادی"));
    }

    @Test
    public void performanceReportOpensBothReports() {
        PerformanceReportActivity report = Robolectric.buildActivity(PerformanceReportActivity.class).setup().get();
        // Each button starts its own report activity, and each click is checked right after it is
        // made.
        report.findViewById(R.id.btn_request).performClick();
        assertEquals(RequestReportActivity.class.getName(), startedBy(report).getComponent().getClassName());
        report.findViewById(R.id.btn_ghabz).performClick();
        assertEquals(GhabzReportActivity.class.getName(), startedBy(report).getComponent().getClassName());
    }
}
