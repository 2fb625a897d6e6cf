/*
 * Shows one gholak, identified by the GholakId extra, in two tabs: its receivers and its bills.
 * Both lists are fetched by POST through the shared Volley queue. Receivers load at start. Bills
 * load the first time their tab is chosen, and the ReceiversLoaded and BillsLoaded flags stop
 * refetching on later tab switches. The add button takes the first receiver whose Hazf is false
 * and opens a dialog of periods for that receiver's bill type, marking periods already billed this
 * year from GhabzList. Issuing a bill or running a bill action posts to the server and then
 * reloads the bill list. If the gholak number or type name is missing from the intent,
 * FetchGholakInfo fills them in and redraws the header.
 */
package org.cyririo.ghollakyar.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterGholakGhabzList;
import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterGholakReceivers;
import org.cyririo.ghollakyar.ApiRequests;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.GholakGhabzListViewModel;
import org.cyririo.ghollakyar.Model.GholakReceiverViewModel;
import org.cyririo.ghollakyar.NewPOS.NEWPOS_Util;
import org.cyririo.ghollakyar.R;
import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * جزئیات قلک انتخاب‌شده
 * لیست تحویل گیرندگان قلک از API دریافت و نمایش داده می‌شود
 */
public class GholakFolderActivity extends BaseActivity
{
    // ویوها
    private LinearLayout MainLayout;
    /**
     * BtnAddGhabz is an ImageView used as a button; the tab listener shows it only while the bills
     * tab is selected.
     */
    private ImageView ImgBack, BtnAddGhabz;
    private TextView TxtTitle, TxtGholakNo;
    private TabLayout TabLayout;
    /**
     * The tab listener swaps these two containers between VISIBLE and GONE, so exactly one of them
     * shows after any tab change.
     */
    private RelativeLayout LayoutDetails, LayoutBills;
    /**
     * RecyclerView holds the bills and RecyclerViewReceivers holds the receivers. Each gets a new
     * adapter on every successful load rather than a data-change notice.
     */
    private RecyclerView RecyclerViewReceivers, RecyclerView;
    /**
     * PrgDetailsLoading tracks the receivers request and PrgLoading tracks the bills request. Each
     * is hidden on success, on failure, and when there is no network.
     */
    private ProgressBar PrgDetailsLoading, PrgLoading;


    // اطلاعات دریافتی از Intent
    private long GholakId = 0, GholakNo = 0;
    /**
     * Stays empty, not null, when the intent lacks it. FetchGholakInfo may overwrite it, and
     * Get_Bills_From_Server uses it as the second fallback for a bill's type name.
     */
    private String GholakTypeName = "";

    // لیست تحویل گیرندگان
    private ArrayList<GholakReceiverViewModel> ReceiverList = new ArrayList<>();
    
    /**
     * Filled by Get_Bills_From_Server and read by addOption to mark periods already billed. It is
     * cleared and refilled in place, so the bill adapter and FetchGholakInfo always work on the
     * same list instance.
     */
    private ArrayList<GholakGhabzListViewModel> GhabzList = new ArrayList<>();
    /**
     * Both flags are set true when a response arrives and keep the tab listener from refetching.
     * Issuing a bill or completing a bill action sets BillsLoaded back to false so the bills
     * reload.
     */
    private boolean ReceiversLoaded = false;
    private boolean BillsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gholak_folder);

        // initialize views
        MainLayout = findViewById(R.id.layout_main);
        ImgBack = findViewById(R.id.img_back);
        TxtTitle = findViewById(R.id.txt_a_gholakFolder_title);
        TxtGholakNo = findViewById(R.id.txt_a_gholakFolder_gholakNo);
        BtnAddGhabz = findViewById(R.id.img_addGhabz);
        TabLayout = findViewById(R.id.tabLayout_a_gholakFolder);
        LayoutDetails = findViewById(R.id.layout_a_gholakFolder_details);
        LayoutBills = findViewById(R.id.layout_a_gholakFolder_bills);
        PrgDetailsLoading = findViewById(R.id.prgBar_detailsLoading);
        PrgLoading = findViewById(R.id.prgBar_loading);
        RecyclerViewReceivers = findViewById(R.id.recyclerView_a_gholakFolder_receivers);
        RecyclerView = findViewById(R.id.recyclerView_a_gholakFolder_bills);

        // جهت‌دهی ریسایکلرها
        RecyclerViewReceivers.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewReceivers.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.setItemAnimator(new DefaultItemAnimator());

        // دریافت اطلاعات از Intent
        Bundle bundle = getIntent().getExtras();
        // Without extras every id stays 0. FetchGholakInfo is then skipped, and the receiver and
        // bill requests go out with GholakId 0.
        if (bundle != null)
        {
            GholakId = bundle.getLong("GholakId", 0);
            GholakNo = bundle.getLong("GholakNo", 0);
            GholakTypeName = bundle.getString("GholakType", "");
        }

        // نمایش اطلاعات هدر
        ApplyHeader();

        // واکشی شماره و نوع قلک اگر از Intent خالی رسیده باشد
        if ((GholakNo <= 0 || GholakTypeName == null || GholakTypeName.trim().isEmpty())
                && GholakId > 0)
        {
            // Runs only when GholakId is positive and either the number is 0 or less or the type
            // name is blank. Example: GholakNo 0 and GholakId 57 triggers a fetch; GholakNo 12
            // with a non-blank type name does not.
            FetchGholakInfo();
        }

        // تب‌های جزئیات قلک
        TabLayout.addTab(TabLayout.newTab().setText("تحویل گیرندگان قلک"));
        TabLayout.addTab(TabLayout.newTab().setText("قبوض قلک"));
        TabLayout.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Position 0 is the receivers tab; any other position is the bills tab, which also
                // reveals the add button.
                if (tab.getPosition() == 0)
                {
                    LayoutDetails.setVisibility(View.VISIBLE);
                    LayoutBills.setVisibility(View.GONE);
                    BtnAddGhabz.setVisibility(View.GONE);

                    // The flag check means switching back and forth reuses the list already shown.
                    // A load that never got a response leaves its flag false, so the next
                    // selection retries.
                    if(!ReceiversLoaded) Get_Receivers_From_Server();
                }
                else
                {
                    LayoutDetails.setVisibility(View.GONE);
                    LayoutBills.setVisibility(View.VISIBLE);
                    BtnAddGhabz.setVisibility(View.VISIBLE);

                    if(!BillsLoaded) Get_Bills_From_Server();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        // محتوای تب جزئیات (گیرندگان قلک)
        Get_Receivers_From_Server();

        // رویداد بازگشت
        ImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // رویداد دکمه افزودن قبض
        
        BtnAddGhabz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // پیدا کردن پرسنل تحویل‌گیرنده فعال
                GholakReceiverViewModel activeReceiver = null;
                // Takes the first receiver in server order whose Hazf is false. Example: [Hazf
                // true, Hazf false, Hazf false] picks the second. If receivers have not loaded yet
                // or every one is Hazf, an error shows and no dialog opens.
                for(int i = 0; i < ReceiverList.size(); i++)
                {
                    GholakReceiverViewModel receiver = ReceiverList.get(i);
                    if(!receiver.Hazf)
                    {
                        activeReceiver = receiver;
                        break;
                    }
                }

                if(activeReceiver == null)
                {
                    Lib.bottomErrorMessage(MainLayout, "این قلک هنوز تحویل داده نشده است؛ ابتدا آن را تحویل دهید");
                    return;
                }

                // باز کردن دیالوگ ساخت قبض
                ShowCreateGhabzDialog(activeReceiver);
            }
        });
        
    }

    /**
     * مدل ورودی دوره برای اسپینر
     */
    public static class MonthTypeOption
    {
        /**
         * id is the period code later sent as MonthTypeId; ghabzTypeId is the bill type the code
         * belongs to, 1 to 6, or 7 for the catch-all period.
         */
        public final int id;
        public final int ghabzTypeId;
        public final String name;
        /**
         * Computed once by addOption when the option is built; it is not updated while a dialog is
         * open.
         */
        public final boolean isUsed; // آیا این دوره در سال جاری قبلاً قبض صادر شده

        public MonthTypeOption(int id, int ghabzTypeId, String name, boolean isUsed)
        {
            this.id = id;
            this.ghabzTypeId = ghabzTypeId;
            this.name = name;
            this.isUsed = isUsed;
        }

        @Override
        public String toString()
        {
            // The spinner adapter displays toString, so a used period shows its name followed by a
            // marker, and a free one shows the bare name.
            return isUsed ? (name + " (صادر شده)") : name;
        }
    }

    /**
     * مدل ورودی نوع قبض
     */
    public static class GhabzTypeOption
    {
        /**
         * Pairs a bill-type id with a display name; toString returns only the name, so an
         * ArrayAdapter would show it unchanged.
         */
        public final int id;
        public final String name;

        public GhabzTypeOption(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * دوره‌های قابل انتخاب جهت قبض
     */
    private java.util.ArrayList<MonthTypeOption> buildMonthTypeOptions(int gholakTypeId)
    {
        // Returns one option per period of the given type in a fixed order. Codes follow a
        // per-type scheme: 1–12 for type 1, 21–26 for type 2, 31–34 for type 3, 41–43 for type 4,
        // 61–62 for type 5, 99 for type 6, and 90 for any other id.
        java.util.ArrayList<MonthTypeOption> list = new java.util.ArrayList<>();

        // The current Shamsi year is what addOption compares against each bill's Year field when
        // deciding whether a period is already billed.
        int currentYear = ShamsiDateUtil.GetCurrentShamsiYear();

        // مدیریت حالت‌های خاص برای گزینش دوره‌های تحویل گیرندگان
        switch(gholakTypeId)
        {
            case 1: // ماهانه
                addOption(list, 1, 1, "فروردین", currentYear);
                addOption(list, 2, 1, "اردیبهشت", currentYear);
                addOption(list, 3, 1, "خرداد", currentYear);
                addOption(list, 4, 1, "تیر", currentYear);
                addOption(list, 5, 1, "مرداد", currentYear);
                addOption(list, 6, 1, "شهریور", currentYear);
                addOption(list, 7, 1, "مهر", currentYear);
                addOption(list, 8, 1, "آبان", currentYear);
                addOption(list, 9, 1, "آذر", currentYear);
                addOption(list, 10, 1, "دی", currentYear);
                addOption(list, 11, 1, "بهمن", currentYear);
                addOption(list, 12, 1, "اسفند", currentYear);
                break;

            case 2: // دوماهه
                addOption(list, 21, 2, "فروردین و اردیبهشت", currentYear);
                addOption(list, 22, 2, "خرداد و تیر", currentYear);
                addOption(list, 23, 2, "مرداد و شهریور", currentYear);
                addOption(list, 24, 2, "مهر و آبان", currentYear);
                addOption(list, 25, 2, "آذر و دی", currentYear);
                addOption(list, 26, 2, "بهمن و اسفند", currentYear);
                break;

            case 3: // سه‌ماهه
                addOption(list, 31, 3, "سه ماهه اول", currentYear);
                addOption(list, 32, 3, "سه ماهه دوم", currentYear);
                addOption(list, 33, 3, "سه ماهه سوم", currentYear);
                addOption(list, 34, 3, "سه ماهه چهارم", currentYear);
                break;

            case 4: // چهارماهه
                addOption(list, 41, 4, "چهار ماه اول", currentYear);
                addOption(list, 42, 4, "چهار ماه دوم", currentYear);
                addOption(list, 43, 4, "چهار ماه سوم", currentYear);
                break;

            case 5: // شش‌ماهه
                addOption(list, 61, 5, "شش ماهه اول", currentYear);
                addOption(list, 62, 5, "شش ماهه دوم", currentYear);
                break;

            case 6: // سالانه (یکساله)
                addOption(list, 99, 6, "یکساله", currentYear);
                break;

            // Any id outside 1–6, including 0, yields a single option with code 90 tagged
            // ghabzTypeId 7, which addOption never marks as used.
            default: // متفرقه
                addOption(list, 90, 7, "متفرقه", currentYear);
                break;
        }
        return list;
    }

    /**
     * Appends one option. It is marked used when GhabzList has a bill for the current year, in a
     * state other than 5 or 6, whose MonthTypeName equals the option name exactly. Example: year
     * 1403 and a bill {Year 1403, state 2, same name} gives used; the same bill in state 5 does
     * not.
     */
    private void addOption(java.util.ArrayList<MonthTypeOption> list, int id, int ghabzTypeId, String name, int currentYear)
    {
        boolean used = false;
        // بررسی آیا این دوره در سال جاری قبلاً قبض صادر شده یا خیر
        if (ghabzTypeId != 7 && GhabzList != null) // به جز متفرقه
        {
            for (GholakGhabzListViewModel g : GhabzList)
            {
                if (g.Year == currentYear && g.GholakGhabzStateId != 5 && g.GholakGhabzStateId != 6)
                {
                    if (name.equals(g.MonthTypeName))
                    {
                        used = true;
                        break;
                    }
                }
            }
        }
        // Options are appended in call order, and this order decides the spinner order and which
        // index the first-free search finds.
        list.add(new MonthTypeOption(id, ghabzTypeId, name, used));
    }

    /**
     * تبدیل شناسه نوع قبض به نام فارسی
     */
    public static String getGhabzTypeName(int id)
    {
        // Maps type ids 1–6 to their labels. Any other id gets the same catch-all label that
        // buildMonthTypeOptions uses in its default case.
        switch(id)
        {
            case 1: return "ماهانه";
            case 2: return "دوماهه";
            case 3: return "سه ماهه";
            case 4: return "چهارماهه";
            case 5: return "شش ماهه";
            case 6: return "یکساله";
            default: return "متفرقه";
        }
    }

    /**
     * نمایش دیالوگ صدور قبض
     */
    private void ShowCreateGhabzDialog(final GholakReceiverViewModel receiver)
    {
        // The dialog uses its own layout with no title bar, and the transparent window background
        // lets the layout's own background show through.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_create_ghabz);

        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Width is 90% of the screen width, truncated to an int. For example, 1080 pixels
            // gives 972. Height wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final TextView txtSubtitle = dialog.findViewById(R.id.txt_create_ghabz_subtitle);
        final TextView txtTypeValue = dialog.findViewById(R.id.txt_create_ghabz_type_value);
        final Spinner spnMonthType = dialog.findViewById(R.id.spn_create_ghabz_month_type);
        final TextView txtHint = dialog.findViewById(R.id.txt_create_ghabz_hint);
        final Button btnSubmit = dialog.findViewById(R.id.btn_create_ghabz_submit);
        final Button btnCancel = dialog.findViewById(R.id.btn_create_ghabz_cancel);

        // زیرعنوان دیالوگ
        String subtitleText = "سریال قلک: " + Lib.persianNumber(String.valueOf(GholakId));
        // The subtitle always shows the gholak serial and adds the receiver name and delivery type
        // only when they are non-empty.
        if(receiver.TahvilGirandeh != null && !receiver.TahvilGirandeh.isEmpty())
            subtitleText += "  |  نیکوکار: " + receiver.TahvilGirandeh;
        if(receiver.GholakTakhliehTypeName != null && !receiver.GholakTakhliehTypeName.isEmpty())
            subtitleText += "\nنوع تحویل: " + receiver.GholakTakhliehTypeName;
        txtSubtitle.setText(subtitleText);

        // تعیین نوع قبض بر اساس نوع تحویل پرسنل
        int selectedTypeId = receiver.resolveGhabzTypeId();
        String displayTypeName;
        if(receiver.GholakTakhliehTypeName != null && !receiver.GholakTakhliehTypeName.trim().isEmpty() && !receiver.GholakTakhliehTypeName.equalsIgnoreCase("null"))
        {
            displayTypeName = receiver.GholakTakhliehTypeName.trim();
        }
        else
        {
            displayTypeName = getGhabzTypeName(selectedTypeId);
        }
        if(txtTypeValue != null)
            txtTypeValue.setText(displayTypeName);

        // لود کردن دوره‌های قابل انتخاب
        final java.util.ArrayList<MonthTypeOption> monthOptions = buildMonthTypeOptions(selectedTypeId);

        ArrayAdapter<MonthTypeOption> adapter = new ArrayAdapter<>(this, R.layout.dialog_spinner_item, monthOptions);
        adapter.setDropDownViewResource(R.layout.dialog_spinner_dropdown_item);
        spnMonthType.setAdapter(adapter);

        // شناسایی اولین دوره آزاد برای هدایت هوشمند کاربر
        int firstFreeIndex = 0;
        // Preselects the first unused period. Example: [used, used, free] selects index 2. If
        // every option is used, the index stays 0 and submit will refuse it.
        for (int i = 0; i < monthOptions.size(); i++)
        {
            if (!monthOptions.get(i).isUsed)
            {
                firstFreeIndex = i;
                break;
            }
        }
        spnMonthType.setSelection(firstFreeIndex);

        // هماهنگی و فیدبک دینامیک اسپینر
        spnMonthType.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the spinner's current item rather than position, then shows a red warning
                // for a used period or a green ready message otherwise.
                MonthTypeOption selected = (MonthTypeOption) spnMonthType.getSelectedItem();
                if (selected != null && selected.isUsed)
                {
                    txtHint.setText("توجه: برای دوره «" + selected.name + "» در سال جاری قبلاً قبض صادر شده است.");
                    txtHint.setTextColor(android.graphics.Color.parseColor("#DC2626")); // قرمز
                }
                else
                {
                    txtHint.setText("دوره آماده صدور است");
                    txtHint.setTextColor(android.graphics.Color.parseColor("#0C6713")); // سبز
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent)
            {
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Submit refuses a missing or used period while keeping the dialog open. Only a
                // free period closes the dialog and sends the request.
                MonthTypeOption selectedMonth = (MonthTypeOption) spnMonthType.getSelectedItem();
                if(selectedMonth == null)
                {
                    Lib.bottomErrorMessage(MainLayout, "لطفاً دوره را انتخاب کنید");
                    return;
                }

                if(selectedMonth.isUsed)
                {
                    Lib.bottomErrorMessage(MainLayout, "قبض برای دوره «" + selectedMonth.name + "» قبلاً ساخته شده است");
                    return;
                }

                dialog.dismiss();
                // The receiver's PersonId and the chosen period code are the only per-bill inputs;
                // the gholak id comes from the activity field.
                CreateIssuedGhabz(receiver.PersonId, selectedMonth.id);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * فراخوانی API صدور قبض
     */
    private void CreateIssuedGhabz(long personId, int MonthTypeId)
    {
        // Without network the request is never built, and the user sees the connection error
        // instead.
        if(!Lib.isNetworkReachable(this))
        {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            return;
        }

        // Amount is always 0 at issue time. MamorId comes from the MAMOR_ID preference, defaulting
        // to "-1" when unset.
        JSONObject params = ApiRequests.body()
                .num("MamorId", Master.PREFERENCES.getString("MAMOR_ID", "-1"))
                .num("GholakId", GholakId)
                .num("PersonId", personId)
                .num("Amount", 0)
                .num("MonthTypeId", MonthTypeId)
                .build();

        StringRequest request = ApiRequests.stringPost(Master.CreateIssuedGholakGhabz_URL(),
                params,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // انتظار می‌رود سرور شماره قبض جدید (long) را برگرداند
                        long id = 0;
                        try
                        {
                            // The body is expected to be the new bill id as plain text. Example:
                            // "1234\n" trims to 1234. Non-numeric text leaves id at 0, which takes
                            // the error branch.
                            id = Long.parseLong(response.trim());
                        }
                        catch(Exception ignored) {}

                        if(id > 0)
                        {
                            Lib.bottomInfoMessage(MainLayout, "قبض با موفقیت صادر شد");

                            // بارگذاری مجدد لیست قبوض
                            BillsLoaded = false;
                            // BillsLoaded was just cleared. If the bills tab is showing, the
                            // reload runs directly. Otherwise selecting tab 1 fires onTabSelected,
                            // which fetches because the flag is false.
                            if(TabLayout.getSelectedTabPosition() == 1)
                            {
                                Get_Bills_From_Server();
                            }
                            else
                            {
                                TabLayout.getTabAt(1).select();
                            }
                        }
                        else
                        {
                            Lib.bottomErrorMessage(MainLayout, "خطا در صدور قبض");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Lib.bottomErrorMessage(MainLayout, "خطا در صدور قبض");
                        error.printStackTrace();
                    }
                });

        // 30-second timeout with zero retries, so a timed-out issue request is not resent by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * نمایش دیالوگ تایید عملیات
     */
    private void ShowConfirmActionDialog(String title, String message, String details,
                                         String confirmBtnText, int confirmBtnBgRes,
                                         final Runnable onConfirm)
    {
        // A generic confirm dialog: confirming dismisses it first and then runs onConfirm if it is
        // not null, while cancel only dismisses. A null onConfirm makes confirm behave like
        // cancel.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_confirm);

        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final TextView txtTitle = dialog.findViewById(R.id.txt_dialog_title);
        final TextView txtMessage = dialog.findViewById(R.id.txt_dialog_message);
        final TextView txtDetails = dialog.findViewById(R.id.txt_dialog_details);
        final LinearLayout layoutDetails = dialog.findViewById(R.id.layout_dialog_details);
        final Button btnConfirm = dialog.findViewById(R.id.btn_dialog_confirm);
        final Button btnCancel = dialog.findViewById(R.id.btn_dialog_cancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        // The details block is shown only for non-empty text; null or "" hides it entirely.
        if(details != null && !details.isEmpty())
        {
            txtDetails.setText(details);
            layoutDetails.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDetails.setVisibility(View.GONE);
        }

        btnConfirm.setText(confirmBtnText);
        btnConfirm.setBackgroundResource(confirmBtnBgRes);

        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if(onConfirm != null) onConfirm.run();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * اجرای عملیات بر روی قبض
     */
    private void HandleGhabzAction(final GholakGhabzListViewModel item, String action)
    {
        // شرط جلوگیری از عملیات غیرمجاز بر روی قبوضی که قبلاً تخلیه یا شمارش شده‌اند
        boolean isPaid = (item.GholakGhabzStateId == 3 || item.GholakGhabzStateId == 7);
        // This guard covers only future, withdraw, cancel and discharge on bills in state 3 or 7.
        // Print and count pass it whatever the state.
        if (isPaid)
        {
            if ("future".equals(action))
            {
                Lib.bottomErrorMessage(MainLayout, "قبض تخلیه شده یا شمارش شده قابل انتقال به «تخلیه در آینده» نیست");
                return;
            }
            if ("withdraw".equals(action))
            {
                Lib.bottomErrorMessage(MainLayout, "قبض تخلیه شده یا شمارش شده قابل انصراف نیست");
                return;
            }
            if ("cancel".equals(action))
            {
                Lib.bottomErrorMessage(MainLayout, "قبض تخلیه شده یا شمارش شده قابل ابطال نیست");
                return;
            }
            if ("discharge".equals(action))
            {
                Lib.bottomErrorMessage(MainLayout, "این قبض قبلاً تخلیه یا شمارش شده است");
                return;
            }
        }

        // Every confirm dialog for this bill reuses this summary; the donor line is added only
        // when PersonFullName is non-empty.
        String summary = "شماره قبض: " + Lib.persianNumber(String.valueOf(item.GholakGhabzId)) +
                "  |  دوره: " + item.MonthTypeName +
                (item.PersonFullName != null && !item.PersonFullName.isEmpty() ? "\nاهداکننده: " + item.PersonFullName : "");

        // Print is the reverse case: it is allowed only in state 3 or 7. Any other state shows the
        // message both as a bottom message and as a toast.
        if ("print".equals(action))
        {
            if (item.GholakGhabzStateId != 3 && item.GholakGhabzStateId != 7)
            {
                Lib.bottomErrorMessage(MainLayout, "قبض در این وضعیت قابل چاپ نیست");
                Toast.makeText(GholakFolderActivity.this, "قبض در این وضعیت قابل چاپ نیست", Toast.LENGTH_SHORT).show();
                return;
            }
            ShowConfirmActionDialog(
                    "چاپ رسید قبض",
                    "رسید این قبض بر روی پرینتر پوز چاپ شود؟",
                    summary,
                    "چاپ رسید",
                    R.drawable.bg_action_blue,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // چاپ رسید قبض روی پرینتر پوز
                            long finalRadif = (item.Radif > 0) ? item.Radif : ((item.GhabzRadif > 0) ? item.GhabzRadif : item.GholakGhabzId);
                            // Each value prefers the bill's own field and falls back to the
                            // activity's data. The type name tries the bill's type, then the
                            // activity's GholakTypeName, then the bill's delivery type name.
                            String finalGholakNo = String.valueOf((item.GholakNo > 0) ? item.GholakNo : GholakNo);
                            String finalGholakType = (item.GholakTypeName != null && !item.GholakTypeName.isEmpty()) ? item.GholakTypeName : (GholakTypeName != null && !GholakTypeName.isEmpty() ? GholakTypeName : item.GholakTakhliehTypeName);
                            long finalGholakId = (item.GholakId > 0) ? item.GholakId : GholakId;
                            // A state name that is empty or "-" (the parsing default) is replaced
                            // by a fixed discharged label.
                            String finalState = (item.GholakGhabzStateName != null && !item.GholakGhabzStateName.isEmpty() && !item.GholakGhabzStateName.equals("-")) ? item.GholakGhabzStateName : "تخلیه شده";
                            // Date falls back from Date to TakhliehDate and finally to today's
                            // Shamsi date, so the receipt never prints an empty date.
                            String finalDate = (item.Date != null && !item.Date.isEmpty()) ? item.Date : item.TakhliehDate;
                            if (finalDate == null || finalDate.isEmpty())
                            {
                                finalDate = ShamsiDateUtil.getCurrentShamsiDate();
                            }

                            boolean printed = NEWPOS_Util.printGholakGhabzReceipt(
                                    finalRadif,
                                    finalGholakNo,
                                    finalGholakType,
                                    finalGholakId,
                                    finalState,
                                    finalDate,
                                    item.PersonFullName,
                                    item.PersonId,
                                    item.MonthTypeName,
                                    item.Amount
                            );
                            // A receipt handed to the device is reported to the server as printed,
                            // with amount 0; one that could not be drawn is not.
                            if (printed)
                                DoGhabzAction(item.GholakGhabzId, "print", 0, null);
                            else
                                Lib.bottomErrorMessage(MainLayout, "هنگام چاپ قبض خطایی رخ داد");
                        }
                    }
            );
        }
        else if ("discharge".equals(action))
        {
            // Discharge, future, withdraw and cancel all follow one pattern: confirm with the
            // summary, then post the action name with amount 0. Only the texts and button
            // backgrounds differ.
            ShowConfirmActionDialog(
                    "تخلیه قبض",
                    "آیا از تخلیه این قبض اطمینان دارید؟",
                    summary,
                    "تأیید تخلیه",
                    R.drawable.bg_action_green,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DoGhabzAction(item.GholakGhabzId, "discharge", 0, null);
                        }
                    }
            );
        }
        else if ("future".equals(action))
        {
            ShowConfirmActionDialog(
                    "تخلیه در آینده",
                    "آیا تخلیه این قبض به آینده موکول شود؟",
                    summary,
                    "تأیید عملیات",
                    R.drawable.bg_action_orange,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DoGhabzAction(item.GholakGhabzId, "future", 0, null);
                        }
                    }
            );
        }
        else if ("count".equals(action))
        {
            // Count skips the confirm dialog and goes straight to the amount dialog, which sends
            // the entered amount instead of 0.
            ShowCountGhabzDialog(item);
        }
        else if ("withdraw".equals(action))
        {
            ShowConfirmActionDialog(
                    "انصراف قبض",
                    "آیا از انصراف این قبض اطمینان دارید؟",
                    summary,
                    "تأیید انصراف",
                    R.drawable.bg_action_red,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DoGhabzAction(item.GholakGhabzId, "withdraw", 0, null);
                        }
                    }
            );
        }
        else if ("cancel".equals(action))
        {
            ShowConfirmActionDialog(
                    "ابطال قبض",
                    "آیا از ابطال این قبض اطمینان دارید؟ این عملیات قابل بازگشت نیست.",
                    summary,
                    "ابطال قطعی قبض",
                    R.drawable.bg_action_red,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DoGhabzAction(item.GholakGhabzId, "cancel", 0, null);
                        }
                    }
            );
        }
    }

    /**
     * نمایش دیالوگ شمارش باکس و وارد کردن مبلغ شمارش شده
     */
    private void ShowCountGhabzDialog(final GholakGhabzListViewModel item)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_count);

        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final TextView txtSubtitle = dialog.findViewById(R.id.txt_count_dialog_subtitle);
        final EditText edtAmount = dialog.findViewById(R.id.edt_count_dialog_amount);
        final TextView txtPreview = dialog.findViewById(R.id.txt_count_dialog_preview);
        final Button btnSubmit = dialog.findViewById(R.id.btn_count_dialog_submit);
        final Button btnCancel = dialog.findViewById(R.id.btn_count_dialog_cancel);

        String sub = "شماره قبض: " + Lib.persianNumber(String.valueOf(item.GholakGhabzId));
        if (item.MonthTypeName != null && !item.MonthTypeName.isEmpty()) sub += "  |  دوره: " + item.MonthTypeName;
        if (item.PersonFullName != null && !item.PersonFullName.isEmpty()) sub += "\nاهداکننده: " + item.PersonFullName;
        txtSubtitle.setText(sub);

        edtAmount.addTextChangedListener(new android.text.TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The preview keeps digits only. Example: "12,500" becomes 12500 and is shown
                // formatted in Persian digits. More than 19 digits overflows long and falls back
                // to the zero preview.
                String clean = (s != null) ? s.toString().replaceAll("[^0-9]", "") : "";
                if (!clean.isEmpty())
                {
                    try
                    {
                        long number = Long.parseLong(clean);
                        txtPreview.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(number))) + " ریال");
                    }
                    catch (Exception e)
                    {
                        txtPreview.setText("۰ ریال");
                    }
                }
                else
                {
                    txtPreview.setText("۰ ریال");
                }
            }
            @Override
            public void afterTextChanged(android.text.Editable s) { }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Submit applies the same digit stripping. Empty input, overflow or 0 leaves val
                // at 0 or below, so an error shows and the dialog stays open.
                String clean = edtAmount.getText().toString().replaceAll("[^0-9]", "").trim();
                long val = 0;
                try { val = Long.parseLong(clean); } catch (Exception ignored) { }
                if (val <= 0)
                {
                    Lib.bottomErrorMessage(MainLayout, "لطفاً مبلغ شمارش شده را وارد کنید");
                    return;
                }
                dialog.dismiss();
                DoGhabzAction(item.GholakGhabzId, "count", val, null);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * فراخوانی API عملیات قبض
     */
    private void DoGhabzAction(long GholakGhabzId, String action, long Amount, String comment)
    {
        if(!Lib.isNetworkReachable(this))
        {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            return;
        }

        // Comment is null in every call shown. UserId comes from the USER_ID int preference,
        // defaulting to 0.
        JSONObject params = ApiRequests.body()
                .num("GholakGhabzId", GholakGhabzId)
                .str("Action", action)
                .num("Amount", Amount)
                .str("Comment", comment)
                .num("UserId", Master.PREFERENCES.getInt("USER_ID", 0))
                .build();

        StringRequest request = ApiRequests.stringPost(Master.GholakGhabzAction_URL(),
                params,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Success is judged by MyRequestsActivity.parseServerSuccess. On success
                        // the bills reload even when their tab is hidden, so the list is current
                        // when the user returns.
                        boolean isSuccess = MyRequestsActivity.parseServerSuccess(response);
                        if(isSuccess)
                        {
                            Lib.bottomInfoMessage(MainLayout, "وضعیت قبض به‌روزرسانی شد");
                            
                            // بارگذاری مجدد لیست قبوض
                            BillsLoaded = false;
                            Get_Bills_From_Server();
                        }
                        else
                        {
                            Lib.bottomErrorMessage(MainLayout, "عملیات انجام نشد");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Lib.bottomErrorMessage(MainLayout, "خطا در انجام عملیات قبض");
                        error.printStackTrace();
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * نمایش اطلاعات در هدر
     */
    private void ApplyHeader()
    {
        // Falls back to a generic title when the type name is blank. The name passes through
        // persianNumber so any digits in it display in Persian.
        String typeTitle = (GholakTypeName != null && !GholakTypeName.trim().isEmpty()) ? Lib.persianNumber(GholakTypeName.trim()) : "قلک";
        TxtTitle.setText(typeTitle);
        
        // A number of 0 or less shows a dash, which is what appears until FetchGholakInfo supplies
        // a positive number.
        if (GholakNo > 0)
        {
            TxtGholakNo.setText("شماره قلک: " + Lib.persianNumber(String.valueOf(GholakNo)));
        }
        else
        {
            TxtGholakNo.setText("شماره قلک: —");
        }
    }

    /**
     * واکشی شماره و نوع قلک از سرور در صورت خالی بودن در Intent
     */
    private void FetchGholakInfo()
    {
        // Without network this returns silently and the header keeps whatever the intent supplied.
        if(!Lib.isNetworkReachable(this)) return;

        JSONObject params = ApiRequests.body()
                .str("GholakId", String.valueOf(GholakId))
                .build();

        JsonObjectRequest request = ApiRequests.jsonObjectPost(Master.GET_GholakFind_URL(),
                params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if(response == null) return;
                        
                        // Accepts the record either at the top level, recognised by a positive
                        // GholakId, or wrapped under "Data". Anything else is ignored.
                        JSONObject item = (response.optLong("GholakId", 0) > 0) ? response : response.optJSONObject("Data");
                        if(item == null) return;

                        long fetchedNo = item.optLong("GholakNo", 0);
                        String fetchedType = item.optString("GholakTypeName", "");

                        // Only a positive number or a non-blank type name overwrites the current
                        // values, so a partial response cannot erase intent data.
                        if(fetchedNo > 0) GholakNo = fetchedNo;
                        if(fetchedType != null && !fetchedType.trim().isEmpty())
                        {
                            GholakTypeName = fetchedType;
                            // بروزرسانی لیست قبوض بارگذاری شده با نوع قلک استخراج شده
                            for (GholakGhabzListViewModel g : GhabzList)
                            {
                                // Bills parsed before this response arrived get the fetched type
                                // only where theirs is empty, and the adapter is told to redraw
                                // them.
                                if (g.GholakTypeName == null || g.GholakTypeName.isEmpty())
                                {
                                    g.GholakTypeName = fetchedType;
                                }
                            }
                            if (RecyclerView != null && RecyclerView.getAdapter() != null)
                            {
                                RecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }

                        // Runs even when nothing changed, which is harmless because ApplyHeader
                        // only rewrites the two texts.
                        ApplyHeader();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }


    /**
     * دریافت لیست تحویل گیرندگان از API
     */
    private void Get_Receivers_From_Server()
    {
        // The spinner is hidden on no network, so a failed first load leaves the tab empty with
        // only the error message.
        if(!Lib.isNetworkReachable(this))
        {
            PrgDetailsLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            return;
        }

        // نمایش progress
        PrgDetailsLoading.setVisibility(View.VISIBLE);

        // ارسال درخواست
        JSONObject sendParameters = ApiRequests.body()
                .num("gholakId", GholakId)
                .build();
        // Receivers are requested with a lowercase "gholakId" as a number, unlike the
        // string-valued id used for bills and FetchGholakInfo.
        JsonArrayRequest jsonArrayRequest = ApiRequests.jsonArrayPost(Master.GET_GholakReceivers_URL(),
                sendParameters,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        PrgDetailsLoading.setVisibility(View.GONE);
                        // The flag is set before parsing, so a JSON error still counts as loaded
                        // and the tab will not refetch on its own.
                        ReceiversLoaded = true;

                        // Cleared in place because the add button and the bill parser both read
                        // ReceiverList directly.
                        ReceiverList.clear();
                        try
                        {
                            for(int i = 0; i < response.length(); i++)
                            {
                                JSONObject item = response.getJSONObject(i);

                                // A missing or zero GholakId in an item falls back to the
                                // activity's GholakId.
                                long jGholakId = item.optLong("GholakId", 0);
                                GholakReceiverViewModel receiver = new GholakReceiverViewModel(
                                        item.optLong("GholakPersonId", 0),
                                        (jGholakId > 0 ? jGholakId : GholakId),
                                        item.optLong("PersonId", 0),
                                        item.optString("TahvilGirandeh", ""),
                                        item.optString("Mobile", ""),
                                        item.optString("Address", ""),
                                        item.optString("StreetName", ""),
                                        item.optString("SabtDate", ""),
                                        item.optString("HazfDate", ""),
                                                item.optInt("GholakTakhliehTypeId",0),
                                                item.optString("GholakTakhliehTypeName",""),
                                        item.optBoolean("Hazf", false));

                                ReceiverList.add(receiver);
                            }

                            // اتصال آداپتر به RecyclerView
                            AdapterGholakReceivers adapterReceivers = new AdapterGholakReceivers(ReceiverList);

                            // Tapping a receiver's details opens ReceiverFolderActivity with that
                            // person's id, name, mobile, street and address as extras.
                            adapterReceivers.setOnReceiverClickListener(new AdapterGholakReceivers.OnReceiverClickListener()
                            {
                                @Override
                                public void onReceiverDetailsClick(GholakReceiverViewModel receiver)
                                {
                                    Intent intent = new Intent(GholakFolderActivity.this, ReceiverFolderActivity.class);

                                    intent.putExtra("PersonId", receiver.PersonId);
                                    intent.putExtra("PersonName", receiver.TahvilGirandeh);
                                    intent.putExtra("Mobile", receiver.Mobile);
                                    intent.putExtra("StreetName", receiver.StreetName);
                                    intent.putExtra("Address", receiver.Address);

                                    startActivity(intent);
                                }
                            });

                            RecyclerViewReceivers.setAdapter(adapterReceivers);

                            // An empty array still installs an empty adapter and then shows the
                            // no-receivers message.
                            if(ReceiverList.isEmpty())
                                Lib.bottomErrorMessage(MainLayout, "تحویل گیرنده‌ای برای این قلک ثبت نشده است");
                        }
                        catch(JSONException e)
                        {
                            Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات خطایی رخ داد");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        PrgDetailsLoading.setVisibility(View.GONE);

                        Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                        error.printStackTrace();
                    }
                });

        // Reads use a 60-second timeout, double the action requests, and also no retry.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(jsonArrayRequest);
    }

    // =========================================================
    // واکشی و نمایش لیست قبوض قلک از سرور
    // =========================================================

    /**
     * دریافت لیست قبوض این قلک از Get_MyGhabz_Takhlie
     */
    private void Get_Bills_From_Server()
    {
        if(!Lib.isNetworkReachable(this))
        {
            PrgLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            return;
        }

        PrgLoading.setVisibility(View.VISIBLE);

        // ارسال فیلترها با GholakId اختصاصی این قلک
        JSONObject sendParameters = ApiRequests.body()
                .str("mamorId", "")
                .str("gholakTakhliehTypeId", "")
                .str("monthTypeId", "")
                .str("filterShomareshDateFrom", "")
                .str("filterShomareshDateTo", "")
                .str("streetId", "")
                .str("radif", "")
                .str("Name", "")
                .str("Family", "")
                .str("gholakNo", "")
                .str("gholakId", String.valueOf(GholakId))
                .str("gholakTypeId", "")
                .bool("filterSaderShodeh", false)
                .bool("filterChapShodeh", false)
                .bool("filterTakhliehShodeh", false)
                .bool("filterTakhliehDarAyandeh", false)
                .bool("filterBatelShodeh", false)
                .bool("filterEnseraf", false)
                .bool("filterShomareshShodeh", false)
                .num("currentPage", 1)
                .num("totalRecord", 0)
                .bool("LastYear", false)
                .bool("allYears", true)
                .build();

        // Only gholakId carries a value. Every other text filter is empty, every state flag is
        // false, and allYears is true, with paging fixed at page 1.
        JsonArrayRequest jsonArrayRequest = ApiRequests.jsonArrayPost(Master.GET_MyGhabz_Takhlie_URL(),
                sendParameters,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        PrgLoading.setVisibility(View.GONE);
                        // Set before parsing, as with receivers, so a JSON error still blocks the
                        // tab from refetching until an action resets it.
                        BillsLoaded = true;

                        GhabzList.clear();
                        try
                        {
                            for(int i = 0; i < response.length(); i++)
                            {
                                JSONObject item = response.getJSONObject(i);

                                // دریافت نوع تحویل با اولویت برای نوع تحویل خود قبض؛ در غیر این صورت جستجو در لیست تحویل گیرندگان
                                String takhliehTypeName = item.optString("GholakTakhliehTypeName", "");
                                // An empty or "null" delivery type falls back to the first
                                // non-Hazf receiver that has one. If receivers have not arrived
                                // yet, it stays empty.
                                if(takhliehTypeName.isEmpty() || takhliehTypeName.equals("null"))
                                {
                                    for(int r = 0; r < ReceiverList.size(); r++)
                                    {
                                        GholakReceiverViewModel rec = ReceiverList.get(r);
                                        if(!rec.Hazf && rec.GholakTakhliehTypeName != null && !rec.GholakTakhliehTypeName.isEmpty())
                                        {
                                            takhliehTypeName = rec.GholakTakhliehTypeName;
                                            break;
                                        }
                                    }
                                }

                                // دریافت و تطبیق نوع قلک با اولویت برای نوع قلک خروجی سرور، فالبک روی داده قلک والد یا مقدار تحویل گیرنده
                                String gholakTypeName = item.optString("GholakTypeName", "");
                                // The type name chain is the server value, then the activity's
                                // GholakTypeName, then the delivery type. Example: server "" and
                                // activity "" gives the delivery type name.
                                if (gholakTypeName.isEmpty() || gholakTypeName.equals("null"))
                                {
                                    gholakTypeName = GholakTypeName;
                                }
                                if (gholakTypeName.isEmpty() || gholakTypeName.equals("null"))
                                {
                                    gholakTypeName = takhliehTypeName;
                                }

                                int takhliehTypeId = item.optInt("GholakTakhliehTypeId", 0);

                                // MonthTypeName and the state name default to "-" when absent, and
                                // i + 1 is the bill's 1-based position in server order, fixed
                                // before sorting.
                                GholakGhabzListViewModel ghabz = new GholakGhabzListViewModel(
                                        item.optLong("GholakGhabzId", 0),
                                        item.optLong("GholakId", 0),
                                        item.optLong("GholakNo", 0),
                                        item.optLong("PersonId", 0),
                                        item.optString("PersonFullName", ""),
                                        item.optInt("Year", 0),
                                        item.optInt("Radif", 0),
                                        item.optString("MonthTypeName", "-"),
                                        item.optLong("Amount", 0),
                                        item.optString("GholakGhabzStateName", "-"),
                                        item.optInt("GholakGhabzStateId", 0),
                                        item.optString("Date", ""),
                                        item.optString("ShomareshDate", ""),
                                        item.optString("TakhliehDate", ""),
                                        item.optString("PrintDate", ""),
                                        item.optString("MamorFullName", ""),
                                        item.optString("StreetName", ""),
                                        item.optString("Address", ""),
                                        item.optString("Mobile", ""),
                                        takhliehTypeId,
                                        takhliehTypeName,
                                        i + 1,
                                        gholakTypeName);
                                GhabzList.add(ghabz);
                            }

                            // مرتب‌سازی لیست از جدید به قدیم بر اساس کلید ذخیره سازی داخلی (GholakGhabzId)
                            java.util.Collections.sort(GhabzList, new java.util.Comparator<GholakGhabzListViewModel>()
                            {
                                @Override
                                public int compare(GholakGhabzListViewModel a, GholakGhabzListViewModel b)
                                {
                                    // Sorts by GholakGhabzId descending, so the newest id comes
                                    // first. Example: ids [15, 42, 30] become [42, 30, 15].
                                    return Long.compare(b.GholakGhabzId, a.GholakGhabzId);
                                }
                            });

                            // بازتخصیص ایندکس‌های ردیف شمارشی پس از مرتب‌سازی
                            for (int k = 0; k < GhabzList.size(); k++)
                            {
                                // GhabzRadif is renumbered from 1 in the sorted order, so in the
                                // example above 42, 30 and 15 get 1, 2 and 3; print uses it when
                                // Radif is 0.
                                GhabzList.get(k).GhabzRadif = k + 1;
                            }

                            AdapterGholakGhabzList adapterGhabz = new AdapterGholakGhabzList(GhabzList);
                            // Every action button in the list routes through HandleGhabzAction,
                            // which applies the state checks before any request is sent.
                            adapterGhabz.setOnActionListener(new AdapterGholakGhabzList.OnActionListener()
                            {
                                @Override
                                public void onGhabzAction(GholakGhabzListViewModel item, String action)
                                {
                                    HandleGhabzAction(item, action);
                                }
                            });
                            RecyclerView.setAdapter(adapterGhabz);

                            // As with receivers, an empty result still installs an empty adapter
                            // before the message shows.
                            if(GhabzList.isEmpty())
                                Lib.bottomErrorMessage(MainLayout, "قبضی برای این قلک ثبت نشده است");
                        }
                        catch(JSONException e)
                        {
                            Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات خطایی رخ داد");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        PrgLoading.setVisibility(View.GONE);
                        Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                        error.printStackTrace();
                    }
                });

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(jsonArrayRequest);
    }

}
