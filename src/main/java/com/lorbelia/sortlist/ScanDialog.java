/*
 * Shows a title-less dialog with an optional message and up to two buttons, built from the three
 * strings passed to the four-argument constructor. onCreate inflates the layout, fills each view
 * or hides it when its string is null or empty, and routes both button clicks to onClick. The
 * clean button notifies the listener registered through setOnValuesChangerListener, if one is set,
 * and then dismisses. The other button only dismisses.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbelia.R;

import java.util.Timer;

public class ScanDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout con;
    private Context mContext;
    private String mText;
    private String mCleanText;
    private Timer timer;
    private String mNotCleanText;

    public ScanDialog(Context context) {
        super(context);
    }

    public ScanDialog(Context context, int theme) {
        super(context, theme);
    }

    public ScanDialog(Context context, String mText, String mClean, String mNotClean) {
        // Delegates with theme 0. The texts stored below are read later in onCreate, so the other
        // constructors leave them null and produce a dialog with the message and both buttons
        // hidden.
        this(context, 0);
        this.mContext = context;
        this.mText = mText;
        mCleanText = mClean;
        mNotCleanText = mNotClean;
    }

    protected ScanDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clean);

        TextView mTextView = (TextView) findViewById(R.id.cleanSize);

        if (!TextUtils.isEmpty(mText)) {
            mTextView.setText(mText);
        } else {
            mTextView.setVisibility(View.GONE);
        }
        Button mClean = (Button) findViewById(R.id.clean);
        if (!TextUtils.isEmpty(mCleanText)) {
            mClean.setText(mCleanText);
        } else {
            mClean.setVisibility(View.GONE);
        }
        Button mNotClean = (Button) findViewById(R.id.notclean);
        if (!TextUtils.isEmpty(mNotCleanText)) {
            mNotClean.setText(mNotCleanText);
        } else {
            mNotClean.setVisibility(View.GONE);
        }
        con = (RelativeLayout) findViewById(R.id.context_id);

        mClean.setOnClickListener(this);
        mNotClean.setOnClickListener(this);
    }

    public interface onValuesChangeListener {
        public void onValueChanger();

        public void onDeleteButtonListener();
    }

    /**
     * Read at click time, so a listener set after show still receives the callback. While it is
     * null, the clean button just dismisses.
     */
    private onValuesChangeListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean:
                if (mListener != null) {
                    mListener.onValueChanger();
                }
                dismiss();
                break;
            case R.id.notclean:
                dismiss();
                break;
        }

    }

    public void setOnValuesChangerListener(onValuesChangeListener listener) {
        mListener = listener;
    }
}
