/*
 * Shows one day of a pet's activity as four circle views (sport percent, sleep percent, sport
 * time, sleep time) with prompt texts under them. The first totals come from the launching Intent.
 * The previous and next controls move the date back as far as the seven-days-before date and
 * forward to today. Each move zeroes both totals and schedules a reload that shows a loading
 * dialog and asks AccordingDateGetData for the new day. setSleepdataAndShow and
 * setSportdataAndShow rebuild the totals from the returned rows, and initDate redraws from them
 * and closes the dialog. Because initDate reads both totals, each must be set before it runs.
 */
package com.lorbelia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.tools.CircleUI01;
import com.lorbelia.tools.CircleUI02;
import com.lorbelia.tools.CircleUI03;
import com.lorbelia.tools.CircleUI04;
import com.lorbelia.tools.Utils.AccordingDateGetData;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PetMoreActivity extends BaseActivity implements View.OnClickListener {
    private CircleUI01 circleUI01;
    private CircleUI02 circleUI02;
    private CircleUI03 circleUI03;
    private CircleUI04 circleUI04;
    private TextView mPetMoreTextView;
    private TextView mPetMoreTextView1;
    private TextView mPetMoreTextView2;
    private TextView tv_time;
    private LinearLayout liner_next;
    private LinearLayout liner_pre;
    private LinearLayout liner_time;
    private TextView tv_date;
    private Button btnExit;
    /**
     * Sport and sleep totals in minutes. initDate reads them, onClick and updateDate zero them,
     * and the two set...AndShow methods rebuild them.
     */
    private int mSportAllTime;
    private int mSleepAllTime;
    private String date;
    private String petid;
    /**
     * Fetches the sleep and sport rows for a date. The activity passes itself into each fetch.
     */
    private AccordingDateGetData accordingDateGetData;
    /**
     * Reusable buffer that getHourandMin fills and returns.
     */
    private int mTime[] = new int[2];
    /**
     * Normalised copies of the incoming sleep rows. Yesterday keeps only its last row, today keeps
     * all rows and tomorrow keeps only its first row.
     */
    ArrayList<HashMap<String, String>> yesterdayTemp = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> todaydayTemp = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> tomorrowTemp = new ArrayList<HashMap<String, String>>();
    ArrayList<Integer> modeArray = new ArrayList<Integer>();//睡眠状态
    ArrayList<Integer> minutesArray = new ArrayList<Integer>();
    ArrayList<Integer>   smallSleepTimeArray = new ArrayList<Integer>();//初级睡眠状态时间
    ArrayList<Integer>     highSleepTimeArray = new ArrayList<Integer>();//高级睡眠状态时间
    MyDiaLog myDiaLog;
    /**
     * At most one pending reload. DateChangerstartTimer cancels the old timer and task before it
     * makes new ones.
     */
    Timer timer;
    TimerTask task;
    /**
     * Sleep modes and start minutes that setSportdataAndShow parses from its sleep rows, separate
     * from the arrays the sleep total uses.
     */
    private ArrayList<Integer> mModeArray = new ArrayList<Integer>();//睡眠状态
    private ArrayList<Integer> mMindate = new ArrayList<Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_more);
        Intent intent=getIntent();
        // A missing extra counts as 0 minutes.
        mSportAllTime = intent.getIntExtra("sportAllTime", 0);
        mSleepAllTime = intent.getIntExtra("sleepAllTime", 0);
        date=intent.getStringExtra("date");
        accordingDateGetData=new AccordingDateGetData(this);
        initView();
        initDate();
        initEvent();

        // Today is the newest date that can be shown, so stepping forward starts disabled.
        if(DateUtils.getCurrentDate().equals(date)){
            liner_next.setEnabled(false);
        }

    }

    private void initEvent() {

        btnExit.setOnClickListener(this);
        liner_next.setOnClickListener(this);
        liner_pre.setOnClickListener(this);

    }

    /**
     * Redraws every circle and prompt from mSportAllTime, mSleepAllTime and date. Past days show
     * the date and hide the time row, while today shows the Today label and the current time.
     */
    private void initDate() {
        if(!DateUtils.getCurrentDate().equals(date)){
            tv_date.setText(date);
            liner_time.setVisibility(View.GONE);
        }else{
            tv_time.setText(DateUtils.getCurrentTime());
            tv_date.setText(R.string.Today);
            liner_time.setVisibility(View.VISIBLE);
        }
           int[] timeArray;
        circleUI01.startCustomAnimation();
        circleUI02.startCustomAnimation();
        circleUI03.startCustomAnimation();
        circleUI04.startCustomAnimation();

        // circleUI03 shows sport time and circleUI04 shows sleep time, both as hours and minutes,
        // e.g. 135 minutes is shown as 2 and 15.
        timeArray = getHourandMin(mSportAllTime);
        if (timeArray != null) {
            circleUI03.setTime(timeArray[0], timeArray[1]);
                timeArray = getHourandMin(mSleepAllTime);
            if(timeArray!=null)
            {
                circleUI04.setTime(timeArray[0], timeArray[1]);
                // Takes the hour from the first two characters of DateUtils.getCurrentTime().
                int now = Integer.parseInt(DateUtils.getCurrentTime().substring(0, 2));
                // Past days aim for 600 minutes of sleep. Today aims for 480 from 8 to 21 o'clock,
                // 600 from 22 o'clock, and before 8 the elapsed hours times 60 with a floor of
                // 240, e.g. 6 o'clock gives 360 and 2 o'clock gives 240.
                int thresholdSleep = 10*60;
                if(DateUtils.getCurrentDate().equals(date)) {
                    if (now >= 8 && now < 22)//时间在8-22非睡眠时间
                        thresholdSleep = 8 * 60;//达标设置为8小时
                    else if (now < 8) {//时间为0-7点
                        thresholdSleep = now * 60;
                        if (thresholdSleep < 240)
                            thresholdSleep = 240;//当现在时间小于4:00 达标睡眠时间为4小时
                    }
                }
                // Only sleep strictly above the target fills the circle. Otherwise integer
                // division gives the percent and 3.6 degrees per percent the angle, e.g. 300 of
                // 480 gives 62 percent and 223 degrees.
                if (mSleepAllTime > thresholdSleep)
                {
                    circleUI02.setSweepAngle(360f);
                    circleUI02.setText( "100" );
                } else {
                    circleUI02.setSweepAngle((int) ((mSleepAllTime * 100 / thresholdSleep) * 3.6));
                    circleUI02.setText(String.valueOf((mSleepAllTime * 100 / thresholdSleep)));
                }
                // Past days aim for 300 minutes of sport; today aims for 13 per elapsed hour, e.g.
                // 10 o'clock gives 130. At hour 0 the target is 0, which any sport time meets, so
                // the division below is never by 0.
                int sportStep = 300;
                if(DateUtils.getCurrentDate().equals(date)) {//设置一下运动的达标
                   sportStep = now * 13;
                }
                if (mSportAllTime >= sportStep)
                {
                    circleUI01.setSweepAngle( 360f );
                    circleUI01.setText( "100" );
                } else {
                    // The percent is truncated before it is scaled, e.g. 65 of 130 gives 50
                    // percent and 180 degrees.
                    circleUI01.setSweepAngle((int) ((mSportAllTime * 100 / sportStep) * 3.6));
                    circleUI01.setText( String.valueOf( (mSportAllTime * 100 / sportStep) ) );
                }
                // The four combinations of the sport and sleep percent circles pick one of four
                // improvement prompts.
                if (circleUI01.isTargetMet()) {

                    if (circleUI02.isTargetMet()) {
                        mPetMoreTextView.setText(getResources().getString(R.string.improveprompt));
                    } else {
                        mPetMoreTextView.setText(getResources().getString(R.string.improveprompt1));
                    }

                } else {
                    if (circleUI02.isTargetMet()) {

                        mPetMoreTextView.setText(getResources().getString(R.string.improveprompt2));
                    } else {

                        // Only this branch sets a text colour.
                        mPetMoreTextView.setTextColor(Color.RED);
                        mPetMoreTextView.setText(getResources().getString(R.string.improveprompt3));
                    }
                }
                if (circleUI03.isTargetMet()) {
                    mPetMoreTextView1.setText(getResources().getString(R.string.sleepprompt2));
                } else {
                    mPetMoreTextView1.setText(getResources().getString(R.string.sleepprompt));
                }
                if (circleUI04.isTargetMet()) {
                    mPetMoreTextView2.setText(getResources().getString(R.string.Strive2));
                } else {
                    mPetMoreTextView2.setText(getResources().getString(R.string.Strive));
                }
                // Hops through the shared executor and back to the UI thread to close the loading
                // dialog that DateChangerstartTimer opened, if one exists.
                getApp().mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(myDiaLog!=null) {
                                    myDiaLog.dismiss();
                                }

                            }
                        });
                    }
                });

            }



        }
    }

    private void initView() {

        circleUI01 = (CircleUI01) findViewById(R.id.circleUI01);
        circleUI02 = (CircleUI02) findViewById(R.id.circleUI02);
        circleUI03 = (CircleUI03) findViewById(R.id.circleUI03);
        circleUI04 = (CircleUI04) findViewById(R.id.circleUI04);

        mPetMoreTextView = (TextView) findViewById(R.id.petMortext1);
        mPetMoreTextView1 = (TextView) findViewById(R.id.petMortext2);
        mPetMoreTextView2 = (TextView) findViewById(R.id.petMortext3);

        tv_time = (TextView) findViewById(R.id.tv_time);
        liner_next = (LinearLayout) findViewById(R.id.line_next);
        liner_pre = (LinearLayout) findViewById(R.id.line_pre);
        liner_time = (LinearLayout) findViewById(R.id.line_time);
        tv_date=(TextView) findViewById(R.id.tv_date);

       btnExit = (Button) findViewById(R.id.btnExit);
    }

    @Override
    public void onClick(View v) {
        // Both totals are zeroed before the view check, so every click clears them, including
        // exit. A scheduled reload rebuilds them.
        mSportAllTime=0;//将运动清零
        mSleepAllTime=0;
        switch (v.getId()){

            case R.id.btnExit:
                finish();
                break;
            case R.id.line_pre:
                // Steps back one day until the date equals the seven-days-before date, after which
                // the previous control is disabled.
                if(!DateUtils.getBefferSevenDayDate().equals(date)){
                    this.date = DateUtils.getBefferDayDate(date);
                    liner_pre.setEnabled(true);
                    tv_date.setText(date);
                    liner_time.setVisibility(View.GONE);
                    liner_next.setEnabled(true);
                    DateChangerstartTimer();
                } else {
                    liner_pre.setEnabled(false);
                }
                break;

            case R.id.line_next:
                // For a past date the label is set before the date moves forward one day.
                if(!DateUtils.getCurrentDate().equals(date)){
                    tv_date.setText(date);
                    liner_time.setVisibility(View.GONE);
                    date=DateUtils.getNextDayDate(date);
                    liner_next.setEnabled(true);

                }else{
                    tv_time.setText(DateUtils.getCurrentTime());
                    tv_date.setText(R.string.Today);
                    liner_time.setVisibility(View.VISIBLE);
                    liner_next.setEnabled(false);
                }
                // After the step, reaching today disables the next control.
                if(DateUtils.getCurrentDate().equals(date))
                {
                    liner_next.setEnabled(false);
                }
                liner_pre.setEnabled(true);
                DateChangerstartTimer();
                break;
        }
    }


    /**
     * Starts loading a date's sleep and sport data. The pet id is read once from preferences under
     * pet_id and kept for later calls.
     */
    public void updateDate(String date) {
        mSleepAllTime=0;//将睡眠清零
        mSportAllTime=0;//将运动清零
        if (TextUtils.isEmpty(petid))
            petid = SpUtils.getString(this, "pet_id");
        // Each call on the chain returns the fetcher, so the date is set before either fetch
        // starts.
        accordingDateGetData.setDate(date).getSleepDate(petid,this).getSportDate(petid,this);
    }

    /**
     * Returns the shared mTime array, so each call overwrites the values from the last one; read
     * them before calling again, e.g. 135 gives {2, 15} and 0 gives {0, 0}.
     */
    public int[] getHourandMin(int time) {
        int hour = time / 60;
        int min  = time % 60;
        mTime[0] = hour;
        mTime[1] = min;
        return mTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSleepAllTime=0;//将睡眠清零
        mSportAllTime=0;//将运动清零
    }

    /**
     * Waits 600 ms before reloading, so quick repeated taps cancel each other's reloads and only
     * the last one loads.
     */
    public  void DateChangerstartTimer(){
        if(task!=null&&timer!=null){
            task.cancel();
            timer.cancel();
            timer=null;
            task=null;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //显示加载框并重新获取数据
                        if(myDiaLog==null) {
                            // A single dialog is created lazily and reused for every reload.
                            myDiaLog = new MyDiaLog(PetMoreActivity.this, null, true);
                        }
                        myDiaLog.show();
                        myDiaLog.setTextView();

                        // Reads the date field when the task runs, so it loads the date left by
                        // the latest tap.
                        updateDate(date);
                    }
                });
            }
        };
        timer.schedule(task,600);
    }

    /**
     * 设置睡眠数据并计算睡眠总时间
     * @param sleepDataYesterday
     * @param sleepDataToday
     * @param sleepDataTomorrow
     */
    public void setSleepdataAndShow(ArrayList<HashMap<String, String>> sleepDataYesterday,
                                    ArrayList<HashMap<String, String>> sleepDataToday,
                                    ArrayList<HashMap<String, String>> sleepDataTomorrow) {

        // All six lists are emptied first. If today has no rows, the sleep total then comes out 0.
        yesterdayTemp.clear();
        todaydayTemp.clear();
        tomorrowTemp.clear();

        modeArray.clear();
        minutesArray.clear();
        smallSleepTimeArray.clear();//初级睡眠状态时间
        highSleepTimeArray.clear();

        // Only yesterday's last row is kept, to carry its mode across midnight. Integer.parseInt
        // makes it throw on a non-numeric Minutes value.
        if (sleepDataYesterday.size() != 0) {
            if(sleepDataYesterday.get(0)!=null){
                HashMap<String, String> stringStringHashMap = sleepDataYesterday.get(sleepDataYesterday.size() - 1);
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("Mode",stringStringHashMap.get("Mode"));
                int minutes=Integer.parseInt(stringStringHashMap.get("Minutes"));
                String minutesPrevious =String.valueOf(minutes);
                map.put("Minutes",minutesPrevious);
                yesterdayTemp.add(map);
            }

        }
        if (sleepDataToday.size() != 0) {
            if (sleepDataToday.get(0)!=null){
                // Every row of today is copied in order, with Minutes passed through parseInt and
                // back to a string.
                for (HashMap<String, String>mSleepdataToday:sleepDataToday) {
                    int minutes=Integer.parseInt(mSleepdataToday.get("Minutes"));
                    HashMap<String, String> map=new HashMap<String, String>();
                    map.put("Mode",mSleepdataToday.get("Mode"));
                    String minutesNext =String.valueOf(minutes);
                    map.put("Minutes",minutesNext);
                    todaydayTemp.add(map);
                }

            }

        }
        // Only tomorrow's first row is kept. getRectArrayList checks only whether it exists.
        if (sleepDataTomorrow.size() != 0) {
            if(sleepDataTomorrow.get(0)!=null) {
                HashMap<String, String> stringStringHashMap = sleepDataTomorrow.get(0);
                int minutes=Integer.parseInt(stringStringHashMap.get("Minutes"));
                HashMap<String, String> map=new HashMap<String, String>();
                String minutesNext =String.valueOf(minutes);
                map.put("Mode",stringStringHashMap.get("Mode"));
                map.put("Minutes",minutesNext);
                tomorrowTemp.add(map);

            }

        }

        getRectArrayList();
    }
    //求表示昨天最后一个已经睡着时间
    public void getYesTodaySleepTime(int startTime){
        if(yesterdayTemp.size()!=0){
            int yesterdayMode = Integer.parseInt(yesterdayTemp.get(yesterdayTemp.size()-1).get("Mode"));
            if(yesterdayMode==2){
                smallSleepTimeArray.add(startTime);
            }
            if(yesterdayMode==1){
                highSleepTimeArray.add(startTime);

            }
        }
    }

    /**
     * 处理当天的晚上信息
     */

    private void getRectArrayList() {//准备睡眠时间的数据集合
        if (todaydayTemp.size() > 0) {

            // The lists are cleared again so that only today's segments are summed.
            modeArray.clear();
            minutesArray.clear();
            highSleepTimeArray.clear();
            smallSleepTimeArray.clear();

            for (HashMap<String, String> mTodayTemp:todaydayTemp) {
                int mode = Integer.parseInt(mTodayTemp.get("Mode"));
                int minutes=Integer.parseInt(mTodayTemp.get("Minutes"));
                modeArray.add(mode);
                minutesArray.add(minutes);
            }

            if (modeArray.size() > 0) {
                // Each row runs until the next row starts. Modes other than 1 and 2, such as 3,
                // add nothing.
                for (int k = 0; k < modeArray.size() - 1; k++) {
                    final int mode = modeArray.get(k);//当前模式
                    final int startTime = minutesArray.get(k);
                    final int endTime = minutesArray.get(k + 1);
                    // Minutes are counted from midnight. A negative gap counts as 0, and a gap
                    // shorter than 16 minutes is dropped as 0 below, as on the sleep card.
                    Integer time = (endTime - startTime)<0?0:(endTime - startTime);
                    // The first segment also takes yesterday's carry-over. After that, both
                    // branches sort the gap the same way.
                    if (k == 0) {
                        if(yesterdayTemp.size()!=0) {
                            getYesTodaySleepTime(startTime);//求出yesterdayTemp最后一个模式，直到醒来的具体高低时间
                        }
                        if (mode == 2) {
                            smallSleepTimeArray.add(time<16?0:time);

                        } else if (mode == 1) {
                            highSleepTimeArray.add(time<16?0:time);
                        }
                    } else {
                        if (mode == 2) {
                            smallSleepTimeArray.add(time<16?0:time);

                        } else if (mode == 1) {
                            highSleepTimeArray.add(time<16?0:time);
                        }
                    }
                }
                // The last row has no next row. Its span is counted only when tomorrow has data
                // and its mode is not 3.
                final int mode =modeArray.get(modeArray.size()-1);//当前模式
                final int startTime = minutesArray.get(modeArray.size()-1);
                if(tomorrowTemp.size()!=0&&mode!=3){
                    if (mode == 2) {
                        // The span runs to midnight (1440 minutes) with no 16-minute drop, e.g.
                        // mode 2 starting at 1380 adds 60 small-sleep minutes.
                        int fillAwake =24*60-startTime;
                        smallSleepTimeArray.add(fillAwake);

                    }
                    if (mode == 1) {
                        int fillAwake =24*60-startTime;
                        highSleepTimeArray.add(fillAwake);
                    }
                }


            }
        }
           // Runs even when today has no rows, so mSleepAllTime is always overwritten.
           getSleepTime();
    }

    /**
     * Sums both lists into mSleepAllTime, e.g. high {90, 0, 45} and small {30} give 165.
     */
    private void getSleepTime() {

        int     highSleepTime  =  0;//高级睡眠总时间
        int     smallSleepTime  =  0;//初级睡眠总时间

        for(int k=0;k<highSleepTimeArray.size();k++){
            highSleepTime+=highSleepTimeArray.get(k);
        }
        for(int k=0;k<smallSleepTimeArray.size();k++){
            smallSleepTime+=smallSleepTimeArray.get(k);
        }
        mSleepAllTime=highSleepTime+smallSleepTime;

      }
    /**
     * Slot index of a minute count, e.g. 1380 gives 92 and 14 gives 0.
     */
    public  int getMinToke(int minutes) {
    //将分钟转化为每15分钟一个点，计算出来存在多少个点。
           return  minutes/15;
    }

    /**
     * Adds sport minutes to mSportAllTime from two sources, mode-3 sleep segments and 15-minute
     * sport slots, then redraws.
     */
    public void setSportdataAndShow(ArrayList<HashMap<String, String>> sportsdata, List<HashMap<String, String>> sleepDate) {
        int sleepmode=0;
        int offSet=3;
        int MinminToke =0;
        int MaxminToke=0;
        int minutes=0;
        int Maxminutes = 0;
        int Minminutes = 0;

        // Without sport rows nothing is added and the view is redrawn with the current totals.
        if(sportsdata==null||sportsdata.size()==0){
            initDate();
            return;
        }

        // Parses every sleep row into mModeArray and mMindate, replacing the last call's values.
        if(sleepDate!=null&&sleepDate.size()>0){

            mModeArray.clear();
            mMindate.clear();
            for (HashMap<String, String>mTodayTemp:sleepDate) {
                  sleepmode = Integer.parseInt(mTodayTemp.get("Mode"));
                  minutes=Integer.parseInt(mTodayTemp.get("Minutes"));
                mModeArray.add(sleepmode);
                mMindate.add(minutes);

            }

            if(mModeArray.size()>0){
                for (int k=0;k<mModeArray.size()-1;k++) {
                    int mode = mModeArray.get(k);//当前模式
                    final int startTime = mMindate.get(k);
                    final int endTime = mMindate.get(k + 1);
                    Integer time = (endTime - startTime) < 0 ? 0 : (endTime - startTime);//求出状态的一段时间
                    // A mode-3 segment counts only if the last sport row's offSet is past the
                    // segment's end slot, e.g. 420 to 480 ends at slot 32, so an offSet of 60 adds
                    // 60 minutes.
                    if(mode==3&&Integer.parseInt(sportsdata.get(sportsdata.size()-1).get("offSet"))>getMinToke(endTime)){
                        mSportAllTime+=time;
                    }
                }
            }

        }


        if (sportsdata.size() > 0) {
                for (int k=0;k<sportsdata.size();k++) {
                         int mode = Integer.parseInt(sportsdata.get(k).get("mode"));
                      offSet=Integer.parseInt(sportsdata.get(k).get("offSet"));
                    // Slots above 96 are skipped.
                    if(offSet<=96){//96表示一天能够表示最多点数

                             if(sleepDate!=null&&sleepDate.size()>0) {
                                 // The first and last sleep rows mark a slot range. Slots strictly
                                 // inside it are not counted as sport.
                                 Maxminutes = Integer.parseInt(sleepDate.get(sleepDate.size() - 1).get("Minutes"));
                                 Minminutes = Integer.parseInt(sleepDate.get(0).get("Minutes"));
                                 MaxminToke = getMinToke(Maxminutes);
                                 MinminToke = getMinToke(Minminutes);
                                 // A slot outside the range with mode 0 or activeTime "0" adds 15
                                 // minutes, e.g. sleep from 60 to 480 spans slots 4 to 32, so slot
                                 // 40 counts and slot 20 does not.
                                 if((MaxminToke<offSet||MinminToke>offSet)&&(mode==0||sportsdata.get(k).get("activeTime").equals("0"))){
                                         mSportAllTime+=15;//每个点表示15分钟
                                 }
                             }else if(mode==0||sportsdata.get(k).get("activeTime").equals("0")){
                                 // With no sleep there is no range to leave out; a slot counts
                                 // 15 minutes on the same check as above.
                                 mSportAllTime+=15;

                             }

                    }
             }

        }

        // Redraws once both totals have been rebuilt.
        initDate();


    }

}
