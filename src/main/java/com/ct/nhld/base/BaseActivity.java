package com.ct.nhld.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrelia.auth.BaseFragment;

import java.util.List;

/**
 * Base of the SDK's screens: closes with a result, and lets the fragment on top take the back press.
 */
public class BaseActivity extends FragmentActivity {

    public void finishWithOK() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void finishWithFail() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        if (top instanceof BaseFragment
                && (((BaseFragment) top).shouldInterceptBack() || ((BaseFragment) top).onBackPressed())) {
            return;
        }
        super.onBackPressed();
    }
}
