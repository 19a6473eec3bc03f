// Stand-in for the AutofitEdittext view (not served here): a plain EditText.
package com.victorminerva.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AutofitEdittext extends AppCompatEditText {
    public AutofitEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
