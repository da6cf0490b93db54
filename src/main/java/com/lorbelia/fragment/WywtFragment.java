/*
 * Builds a screen with two clickable rows and sends each tap to another screen. onCreateView
 * inflates the layout, finds both rows and makes the fragment their shared click listener. onClick
 * tells the rows apart by view id: relaSysMsg only opens SystemMsgActivity, while relaKeFu first
 * clears a stored flag and hides the App's badge before opening MyServiceContextActivity.
 */
package com.lorbelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorbelia.R;
import com.lorbelia.activity.MyServiceContextActivity;
import com.lorbelia.activity.SystemMsgActivity;
import com.lorbelia.app.App;
import com.lorbelia.tools.Utils.SpUtils;

public class WywtFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RelativeLayout relaSysMsg;
    private RelativeLayout relaKeFu;
    private App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wywt_fragment,container,false);
        relaSysMsg = (RelativeLayout) view.findViewById(R.id.relaSysMsg);
        relaSysMsg.setOnClickListener(this);
        relaKeFu = (RelativeLayout) view.findViewById(R.id.relaKeFu);
        // The App is kept here because onClick needs it later to reach the badge view.
        app = (App) getActivity().getApplication();
        relaKeFu.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relaSysMsg:
                Intent intentSysMsg = new Intent(getActivity(),SystemMsgActivity.class);
                startActivity(intentSysMsg);
                break;
            case R.id.relaKeFu:
                // Stores false under "revice_a_msg" before the screen opens; the badge is hidden
                // only when App holds one, so a null badge is skipped.
                SpUtils.setData(getActivity(),"revice_a_msg",false);
                if(app.getBadgeView() != null){
                    app.getBadgeView().hide();
                }
                Intent intentKeFu = new Intent(getActivity(),MyServiceContextActivity.class);
                startActivity(intentKeFu);
                break;
        }
    }
}
