/*
 * Shows a dialog-style layout whose image spins while the activity is visible. onCreate builds the
 * rotation via init, onResume starts it and onStop cancels it, so init must run before startAnim.
 */
package com.lorbelia.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelia.R;

public class BaseDialogActivity extends BaseActivity{


    protected TextView textDialog;
    private ImageView imageView;
    private Animation mAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basedialog);

        imageView = (ImageView) findViewById(R.id.imgBinding);
        textDialog = (TextView) findViewById(R.id.textDialog);
        init();
    }

    public void init(){
        // One full turn about the image's centre every 800 ms; a repeat count of -1 repeats
        // forever, and the linear interpolator keeps the speed constant.
        mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(-1);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnim();
    }



    public void startAnim(){
        imageView.startAnimation(mAnimation);

    }

    public void stopAnim(){
        mAnimation.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnim();
    }


}
