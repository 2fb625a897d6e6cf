/*
 * The same compound input row as CustomInput1, built from the custom_input_2 layout. It exposes
 * the edit text and icon as public fields, passes text in and out of the edit text, and styles
 * hint, colour and icon through initProperties.
 */
package org.cyririo.ghollakyar.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

public class CustomInput2 extends LinearLayout {
    public EditText EdtInput;
    public ImageView ImgIcon;

    public CustomInput2(Context context) {
        super(context);
        initialize();
    }

    public CustomInput2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize(){

        // The layout is attached to this view, so the two lookups below search inside it. The
        // static inflater in Master must be set before construction, or the call throws.
        Master.LAYOUT_INFLATER.inflate(R.layout.custom_input_2, this, true);

        EdtInput = findViewById(R.id.edt_custom_input_2_input);
        ImgIcon = findViewById(R.id.img_custom_input_2_icon);
    }

    public String getText(){
        return EdtInput.getText().toString();
    }

    public void setText(String text){
        EdtInput.setText(text);
    }

    /**
     * The text and hint share foregroundColor, so the hint differs from typed input only by
     * content. A null icon clears the image.
     */
    public void initProperties(String hint, int foregroundColor, Drawable icon){
        EdtInput.setHint(hint);
        EdtInput.setTextColor(foregroundColor);
        EdtInput.setHintTextColor(foregroundColor);
        ImgIcon.setImageDrawable(icon);
    }
}
