/*
 * Centres the error message of a Material text input. Whenever error display is turned on, the
 * error TextView's FrameLayout parent is stretched to full width and the text gravity is set to
 * centre.
 */
package ru.elvofen.app.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.elvofen.app.R;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

        // Turning errors off needs no restyling beyond the super call.
        if (!enabled) {
            return;
        }

        // A missing view, meaning null from findViewById, or a parent of another type throws here.
        // The exception is printed and the default layout is kept.
        try {
            TextView errorMsgView = findViewById(R.id.textinput_error);
            FrameLayout parent = (FrameLayout) errorMsgView.getParent();
            parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            errorMsgView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
