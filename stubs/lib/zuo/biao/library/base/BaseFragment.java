package zuo.biao.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for ZBLibrary's base fragment (a library no registry serves; written from the app's
 * calls): hosted by a BaseActivity (context), it inflates its layout with setContentView into view,
 * looks views up and passes toasts and the progress dialog to its screen.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseActivity context;
    protected View view;
    protected LayoutInflater inflater;
    protected ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) view.findViewById(id);
    }

    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public void showShortToast(int resId) {
        context.showShortToast(resId);
    }

    public void showShortToast(String text) {
        context.showShortToast(text);
    }

    public void showProgressDialog(int resId) {
        context.showProgressDialog(resId);
    }

    public void dismissProgressDialog() {
        context.dismissProgressDialog();
    }
}
