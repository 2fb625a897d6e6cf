/*
 * Shows the id of a newly created person, taken from the intent extras, and offers a single exit
 * to MainActivity because back is disabled.
 */
package org.cyririo.ghollakyar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.R;

public class PersonCreateResultActivity extends BaseActivity
{
    TextView TxtPersonId;
    Button   BtnGoHome;
    public long PersonId = 0;
    public String PersonFullName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_create_result_takhlie);
        TxtPersonId      = findViewById(R.id.txt_personId);
        BtnGoHome        = findViewById(R.id.btn_go_home);

        // Both extras are optional. A missing PersonId leaves the field at 0, and a missing name
        // leaves PersonFullName null.
        Bundle PersonCreateResultBundle = this.getIntent().getExtras();
        if (PersonCreateResultBundle != null)
        {
            if (PersonCreateResultBundle.containsKey("PersonId"))
                PersonId       = PersonCreateResultBundle.getLong("PersonId");

            if (PersonCreateResultBundle.containsKey("PersonFullName"))
                PersonFullName       = PersonCreateResultBundle.getString("PersonFullName");
        }

        // 0 acts as the "no id" value, so without a PersonId extra the text from the layout is
        // kept.
        if (PersonId != 0)
            TxtPersonId.setText("کد نیکوکار: " + Lib.persianNumber(String.valueOf(PersonId)));


        BtnGoHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // MainActivity is started and this screen finished; since back does nothing, this
                // button is the only way out.
                Intent mainActivityIntent = new Intent(PersonCreateResultActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on this screen
    }
}
