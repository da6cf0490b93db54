/*
 * Shows a title-less dialog whose only dynamic content is one text view, which callers fill
 * through the setTv_value overloads.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbelia.R;

import java.util.Timer;

public class ScanDialog2 extends Dialog {

    private RelativeLayout con;
    private TextView tv_value;
    private Context mContext;
    private String mText;
    private String mCleanText;
    private Timer timer;
    private String mNotCleanText;

    public ScanDialog2(Context context) {
        super(context);
    }

    public ScanDialog2(Context context, int theme) {
        super(context, theme);
    }

    public ScanDialog2(Context context, String mText, String mClean, String mNotClean) {
        this(context, 0);
        this.mContext = context;
        this.mText = mText;
        mCleanText = mClean;
        mNotCleanText = mNotClean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clean2);

        // Assigned only here, so setTv_value must be called after onCreate has run, that is after
        // show, or tv_value is still null.
        tv_value = (TextView) findViewById(R.id.tv_value);
    }

    public void setTv_value(String value) {
        tv_value.setText(value);
    }

    /**
     * TextView.setText(int) looks up a string resource with this id rather than printing the
     * number, so callers must pass an R.string id.
     */
    public void setTv_value(int value) {
        tv_value.setText(value);
    }

}
