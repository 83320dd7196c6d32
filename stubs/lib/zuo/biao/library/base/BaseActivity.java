/*
 * Sets context and inflater in onCreate, and posts toasts and the one reused progress dialog to
 * the UI thread, so any thread may call them.
 */
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for ZBLibrary's base screen (a library no registry serves; written from the app's
 * calls): context and inflater, view look-up, toasts and a progress dialog that any thread may
 * call, and the initView/initData/initEvent steps each screen writes.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected BaseActivity context;
    protected LayoutInflater inflater;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = getLayoutInflater();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract Activity getActivity();

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public void showShortToast(int resId) {
        showShortToast(getString(resId));
    }

    public void showShortToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(getString(resId));
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /** Colours the status bar with a colour resource. */
    public void setStatusBarResource(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }
}
