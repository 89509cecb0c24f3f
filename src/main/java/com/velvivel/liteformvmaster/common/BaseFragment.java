/*
 * Base for the app's fragments; each constructor call runs MyApp.getInstance() and discards the
 * result.
 */
package com.velvivel.liteformvmaster.common;

import androidx.fragment.app.Fragment;

import com.velvivel.liteformvmaster.MyApp;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
        MyApp.getInstance();
    }
}
