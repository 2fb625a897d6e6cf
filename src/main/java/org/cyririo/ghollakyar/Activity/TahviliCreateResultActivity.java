/*
 * Result screen that shows the GhollakkId passed in the intent extras. It offers two ways on: back
 * to MainActivity, finishing this screen, or to ReceiverFolderActivity for the PersonId received.
 * Back navigation is disabled, so these buttons are the only exits.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.R;

public class TahviliCreateResultActivity extends BaseActivity
{
    public TextView TxtGhollakPersonId;
    public Button   BtnGoHome,BtnMosharakFolder;
    /**
     * Both ids default to 0 and are overwritten only when the matching extra is present.
     */
    public long GhollakkId = 0, PersonId =0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tahvili_create_result);

        TxtGhollakPersonId      = findViewById(R.id.txt_ghollak_person_id);
        BtnGoHome               = findViewById(R.id.btn_go_home);
        BtnMosharakFolder        = findViewById(R.id.btn_moshtarakFolder);

        // Each extra is optional; a missing one leaves its id at 0.
        Bundle tahviliCreateResultBundle = this.getIntent().getExtras();
        if (tahviliCreateResultBundle != null)
        {
            if (tahviliCreateResultBundle.containsKey("GhollakkId"))
                GhollakkId       = tahviliCreateResultBundle.getLong("GhollakkId");

            if (tahviliCreateResultBundle.containsKey("PersonId"))
                PersonId       = tahviliCreateResultBundle.getLong("PersonId");
        }

        // 0 acts as the "no id" value, so without a GhollakkId extra the text from the layout is
        // kept.
        if (GhollakkId != 0)
            TxtGhollakPersonId.setText("شماره قلک: " + Lib.persianNumber( String.valueOf( GhollakkId )) );


        BtnGoHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // MainActivity is started and this screen finished, so it is not left behind on
                // the back stack.
                Intent mainActivityIntent = new Intent(TahviliCreateResultActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        });

        // The person's folder lists every box handed to them.
        BtnMosharakFolder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // PersonId is forwarded as a long, and is 0 when it was not received. This screen
                // is not finished, so returning from the folder lands here again.
                Intent folderIntent = new Intent(TahviliCreateResultActivity.this, ReceiverFolderActivity.class);
                folderIntent.putExtra("PersonId", PersonId);
                startActivity(folderIntent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on this screen
    }
}
