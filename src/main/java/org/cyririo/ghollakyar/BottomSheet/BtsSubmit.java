/*
 * A bottom sheet shows a title, a message and a status area that switches between a progress bar
 * and one of three icons. onCreateDialog builds the dialog from the bottomsheet_submit layout and
 * binds the four views to public fields. The title, message and state setters write to those
 * fields, so they work only after the dialog has been created; before that the fields are null and
 * each setter throws NullPointerException.
 */
package org.cyririo.ghollakyar.BottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.ghollakyar.R;

public class BtsSubmit extends BottomSheetDialogFragment {
    public ImageView ImgBts;
    public ProgressBar PrgLoading;
    public TextView TxtMessage,TxtBtsTitle;
    public BottomSheetDialog BtsDialog;

    public int source = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment's onCreateDialog returns a
        // BottomSheetDialog typed as Dialog. The instance is kept in BtsDialog and is also the
        // return value.
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Inflated with a null parent, because the dialog becomes the view's host through
        // setContentView below.
        View view = View.inflate(getContext(), R.layout.bottomsheet_submit, null);

        BtsDialog.setContentView(view);

        // The lookups run on the inflated view, so they find the views as soon as setContentView
        // has run.
        TxtBtsTitle = view.findViewById(R.id.txt_btsSubmit_title);
        ImgBts = view.findViewById(R.id.img_btsSubmit);
        PrgLoading = view.findViewById(R.id.prgBar_btsSubmit_loading);
        TxtMessage = view.findViewById(R.id.txt_btsSubmit_message);

        return BtsDialog;
    }

    public void setBtsTitle(String btsTitle) {
        TxtBtsTitle.setText(btsTitle);
    }

    public void setBtsMessage(String message) {
        TxtMessage.setText(message);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout while the progress bar
     * shows.
     */
    public void setStateLoading(){
        ImgBts.setVisibility(View.INVISIBLE);
        PrgLoading.setVisibility(View.VISIBLE);
    }

    /**
     * The three end states follow one pattern: hide the progress bar, load the matching drawable,
     * then show the icon. Only the drawable differs between error, success and warning.
     */
    public void setStateError(){
        PrgLoading.setVisibility(View.INVISIBLE);
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.error));
        ImgBts.setVisibility(View.VISIBLE);
    }

    public void setStateSuccess(){
        PrgLoading.setVisibility(View.INVISIBLE);
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.tick));
        ImgBts.setVisibility(View.VISIBLE);
    }

    public void setStateWarning(){
        PrgLoading.setVisibility(View.INVISIBLE);
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.warning));
        ImgBts.setVisibility(View.VISIBLE);
    }
}
