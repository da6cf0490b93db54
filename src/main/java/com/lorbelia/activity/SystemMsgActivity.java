package com.lorbelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lorbelia.R;
import com.lorbelia.adapter.SysMsgAdapter;
import com.lorbelia.adapter.SystemMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists system messages. Tapping a row marks it read, starts a forced Umeng update check and
 * disables the row until the update dialog is answered or the check ends without one.
 */
public class SystemMsgActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linePre;
    private ListView mSysMsgListView;
    private SysMsgAdapter msgAdapter;
    private List<SystemMsg> msgList = new ArrayList<SystemMsg>();
    private static final int SYSMSG_ISREAD = 1;
    private int posion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);

        linePre = (LinearLayout) findViewById(R.id.linePre);

        linePre.setOnClickListener(this);

        mSysMsgListView = (ListView) findViewById(R.id.list_sys_msg);
        msgAdapter = new SysMsgAdapter(this, msgList);
        mSysMsgListView.setAdapter(msgAdapter);
        mSysMsgListView.setEnabled(true);
        // Re-enables the row disabled in the item click handler. posion holds the adapter position
        // of the last tapped row; its view is the child at that position less the first visible
        // one, and there is none once the row has scrolled away.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
               View row = mSysMsgListView.getChildAt(posion - mSysMsgListView.getFirstVisiblePosition());
               if (row != null) {
                   row.setEnabled(true);
               }
            }
        });
        mSysMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The update check starts before the row is marked read, and the view is disabled
                // last. The row stays inactive until the update dialog is answered, or the check
                // ends without one.
                UmengUpdateAgent.forceUpdate(SystemMsgActivity.this);
                msgList.get(position).setSysMsg_isRead(true);
                msgAdapter.notifyDataSetChanged();
                posion=position;
                view.setEnabled(false);
            }
        });
        // test() adds one sample message built from string resources and scrolls to the last row.
        test();
        //处理程序升级
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 opens the update dialog with the returned info, and 1 shows the
                // noupdate toast. Statuses 2 and 3, and any other value, show nothing. Without a
                // dialog its listener never runs, so the tapped row is enabled again here.
                if (updateStatus != 0) {
                    View row = mSysMsgListView.getChildAt(posion - mSysMsgListView.getFirstVisiblePosition());
                    if (row != null) {
                        row.setEnabled(true);
                    }
                }
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(SystemMsgActivity.this, updateInfo);
                        break;
                    case 1:
                        Toast.makeText(SystemMsgActivity.this, getResources().getString(R.string.noupdate), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        });
    }

    public void test() {
        SystemMsg message = new SystemMsg();
        message.setSysMsg_isRead(false);
        message.setSysMsg_time(getApplication().getResources().getString(R.string.oneDaysAgo));
        message.setSysMsg_title(getApplication().getResources().getString(R.string.systemMsg));
        message.setSysMsg_value(getApplication().getResources().getString(R.string.systemMsgContent));
        msgList.add(message);
        msgAdapter.notifyDataSetChanged();
        // Scrolls to the newest entry. With one message, getCount() - 1 is 0.
        mSysMsgListView.setSelection(mSysMsgListView.getCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies to SYSMSG_ISREAD are handled. A missing "Item" extra defaults to
        // 0, so the first message is marked read.
        if (resultCode == Activity.RESULT_OK && requestCode == SYSMSG_ISREAD) {
            int Item = data.getIntExtra("Item", 0);
            msgList.get(Item).setSysMsg_isRead(true);
            msgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // linePre is the only view given this listener, so any click here finishes the activity.
        finish();
    }
}
