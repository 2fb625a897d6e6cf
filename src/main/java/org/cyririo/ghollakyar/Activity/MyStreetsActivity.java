/*
 * Loads the streets for the stored MAMOR_ID from the server with a Volley GET request and shows
 * them in a RecyclerView, optionally filtered by the text in the search box. onCreate sets up the
 * views and a vertical list, starts the first load, and reloads whenever the search layout is
 * tapped. Each load first detaches the adapter and shows the progress bar. On success the response
 * rebuilds the shared StreetList and installs a new adapter. An empty result, a JSON error, a
 * Volley error or no connectivity each hide the progress bar and show a message at the bottom of
 * MainLayout.
 */
package org.cyririo.ghollakyar.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.ghollakyar.AdapterRecyclerView.AdapterActivityMyStreets;
import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.Model.StreetViewModel;
import org.cyririo.ghollakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStreetsActivity extends BaseActivity
{
    /**
     * Parsed rows, reused across loads. The list is cleared only when a non-empty response
     * arrives, and each new adapter is given this same instance.
     */
    private ArrayList<StreetViewModel> StreetList   =   new ArrayList<>();

    public LinearLayout      MainLayout;
    public ImageView         ImgBack;
    public RecyclerView      RecyclerView;
    public ProgressBar       PrgLoading;
    public RelativeLayout    LayoutSearchStreet;
    public EditText          EdtSearchStreetName    ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_streets_takhlie);

        MainLayout           =   findViewById(R.id.layout_main);
        ImgBack              =   findViewById(R.id.img_back);
        RecyclerView         =   findViewById(R.id.recyclerView_a_myStreets);
        PrgLoading           =   findViewById(R.id.prgBar_loading);
        LayoutSearchStreet   =   findViewById(R.id.layout_search_street);
        EdtSearchStreetName  =   findViewById(R.id.edt_search_streetName);

        // LinearLayoutManager defaults to vertical orientation, so streets appear as a single
        // scrolling column.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(MyStreetsActivity.this);
        RecyclerView.setLayoutManager(recyclerViewLayoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first load runs with an empty search box, so filterStreetName is sent empty.
        Get_StreetList_From_Server();

        // Each tap sends a fresh request built from the current contents of EdtSearchStreetName.
        LayoutSearchStreet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Get_StreetList_From_Server();
            }
        });

        ImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


    }

    private void Get_StreetList_From_Server()
    {
        // Connectivity is checked before touching the list or progress bar, so with no network no
        // request is queued.
        if(Lib.isNetworkReachable(Master.MASTER_CONTEXT))
        {
            // Detaching the adapter empties the visible list while loading, so stale rows never
            // show under the progress bar.
            RecyclerView.setAdapter(null);
            PrgLoading.setVisibility(View.VISIBLE);

            // The URL is built by concatenation and only the street name is passed through
            // Uri.encode, so "Main St" is sent as "Main%20St". The id falls back to "-1" when the
            // preference is missing, and filterActive is sent as the two literal quote characters.
            // The request body is null because this is a GET.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_Street_Takhlie_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&filterStreetName=" + Uri.encode(EdtSearchStreetName.getText().toString()) +  "&filterActive=\"\"", null, new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray a_response)
                {
                    // An empty array is treated as no streets found; StreetList keeps its old
                    // rows, but the RecyclerView already has no adapter.
                    if (a_response.length() != 0)
                    {
                        // Clearing before parsing makes a reload replace the previous results
                        // instead of appending to them.
                        StreetList.clear();

                        try
                        {
                            // Each element must carry an int StreetId, a string StreetName and a
                            // boolean Active. A missing key or wrong type throws JSONException,
                            // which jumps to the catch and leaves the rows parsed before the bad
                            // one in StreetList.
                            for (int i = 0; i < a_response.length(); i++)
                            {
                                JSONObject jsonObj  =   a_response.getJSONObject(i);

                                int      StreetId           = jsonObj.getInt("StreetId");
                                String   StreetName         = Lib.persianNumber( jsonObj.getString("StreetName") );
                                boolean  Active             = jsonObj.getBoolean("Active");

                                StreetList.add(new StreetViewModel(StreetId, StreetName, Active));
                            }

                            if (StreetList.size() > 0)
                            {
                                PrgLoading.setVisibility(View.GONE);
                                // Show the received streets in the list
                                RecyclerView.setAdapter(new AdapterActivityMyStreets(StreetList));
                            }
                        }
                        catch (JSONException e)
                        {
                            // After a parse error no adapter is set, so the list stays empty while
                            // the message is shown.
                            PrgLoading.setVisibility(View.GONE);
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        PrgLoading.setVisibility(View.GONE);
                        Lib.bottomErrorMessage(MainLayout, "هیچ خیابانی یافت نشد");
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // This covers timeouts, HTTP error statuses and connection failures reported
                    // by Volley.
                    PrgLoading.setVisibility(View.GONE);
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    error.printStackTrace();
                }
            });

            // This sets a 60000 ms timeout with zero retries, so a slow server gets a single
            // attempt of up to a minute before onErrorResponse runs. With no retries, the backoff
            // multiplier has no effect.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy( 60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
        else // Not Connected to Internet
        {
            // Without network, the current adapter is left untouched; only the progress bar is
            // hidden and the message shown.
            PrgLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

}
