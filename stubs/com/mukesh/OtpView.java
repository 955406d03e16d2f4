// Stand-in for mukesh's OtpView library: the one-time-password entry field, here a plain EditText.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // the number of digit boxes; the layouts set none, so the library's default of four
    public int getItemCount() {
        return 4;
    }
}
