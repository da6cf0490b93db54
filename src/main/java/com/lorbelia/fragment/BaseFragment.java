/*
 * Base fragment giving subclasses showText, which shows a short toast from a string resource id or
 * from a literal string. Both overloads post their work to the UI thread and share a single Toast
 * field. The first call creates the toast, and later calls replace its text and show it again.
 */
package com.lorbelia.fragment;

import android.app.Fragment;
import android.widget.Toast;

/**
 * 所有fragment的父类，公用resource都写入此类内
 */
public class BaseFragment extends Fragment
{
    /**
     * toast对象
     */
    public Toast toast = null;
    /**
     * 显示提示语
     */
    public void showText(final int id)
    {
        // getActivity() must be non-null when this is called; once the fragment is detached it
        // returns null and this line throws.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The resource id is resolved inside the posted runnable, on the UI thread.
                String tips = getActivity().getResources().getString(id);
                if (toast == null)
                {
                    toast = Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT);
                } else
                {
                    toast.setText(tips);
                }
                toast.show();
            }
        });
    }

    /**
     * 显示提示语
     */
    public void showText(final String tips)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (toast == null)
                {
                    toast = Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT);
                } else
                {
                    toast.setText(tips);
                }
                toast.show();
            }
        });
    }
}
