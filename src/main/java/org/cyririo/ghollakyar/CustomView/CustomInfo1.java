/*
 * A card view shows a number and flips about its horizontal axis each time the number is set or
 * cleared. Each call builds a two-part animation on the main layout. The first part turns the
 * layout from 180 to 270 degrees. A listener then swaps the cover drawable and the text, and the
 * second part turns the layout on to 360. getValue reads the text written by the last swap, so it
 * does not reflect a call until the first part of that call's flip has ended.
 */
package org.cyririo.ghollakyar.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.ghollakyar.Lib;
import org.cyririo.ghollakyar.Master;
import org.cyririo.ghollakyar.R;

public class CustomInfo1 extends RelativeLayout {
    private ImageView imgCover;
    private RelativeLayout mainLayout;
    private TextView txtNumber;

    public CustomInfo1(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize(){
        // The inflater comes from a static field in Master, which must already hold an inflater
        // when this view is constructed. The layout is attached to this view, so the lookups below
        // find views inside the card.
        Master.LAYOUT_INFLATER.inflate(R.layout.custom_info_1, this, true);

        mainLayout = findViewById(R.id.layout_custom_info_1_main);
        txtNumber = findViewById(R.id.txt_custom_info_1_number);
        imgCover = findViewById(R.id.img_custom_info_1_cover);
    }

    public void setNumber(String number) {
        // Flip the card in two halves; the face is swapped when it is edge-on
        ObjectAnimator animationPart1 = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180, 270).setDuration(175);
        ObjectAnimator animationPart2 = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270, 360).setDuration(175);

        // The listener is on the first part only, so the new face is in place before the second
        // part starts turning it back into view.
        animationPart1.addListener(new AnimatorListenerAdapter() {
                                       @Override
                                       public void onAnimationEnd(Animator animation) {
                                           super.onAnimationEnd(animation);
                                           imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_5));
                                           // The text shown is the result of Lib.persianNumber,
                                           // not the raw argument, and getValue later returns that
                                           // result.
                                           txtNumber.setText(Lib.persianNumber(number));

                                       }
                                   }
        );


        // playSequentially starts the second part only when the first ends, so the listener runs
        // between them. A call made while a flip is running starts another set on the same layout
        // without cancelling the earlier one.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animationPart1, animationPart2);
        animatorSet.start();
    }

    /**
     * This mirrors setNumber but uses the other cover drawable and empty text. Once the first part
     * ends, getValue returns an empty string.
     */
    public void clearNumber(){
        ObjectAnimator animationPart1 = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180, 270).setDuration(175);
        ObjectAnimator animationPart2 = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270, 360).setDuration(175);

        animationPart1.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_4));
                                            txtNumber.setText("");

                                        }
                                    }
        );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animationPart1, animationPart2);
        animatorSet.start();
    }

    public String getValue() {
        return txtNumber.getText().toString();
    }
}
