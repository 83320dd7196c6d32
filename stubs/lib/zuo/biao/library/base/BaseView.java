package zuo.biao.library.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for ZBLibrary's list row (a library no registry serves; written from the app's calls):
 * a row of a BaseAdapter, given its data by bindView.
 */
public abstract class BaseView<T> extends RecyclerView.ViewHolder {
    protected final Activity context;
    protected T data;

    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void bindView(T data) {
        this.data = data;
    }

    /** Asks the list screen that shows this row to delete it (its onItemDelete). */
    protected void deleteItem() {
        BaseAdapter<?, ?> adapter = (BaseAdapter<?, ?>) getBindingAdapter();
        if (adapter != null && adapter.onItemDelete != null && getBindingAdapterPosition() >= 0) {
            adapter.onItemDelete.accept(getBindingAdapterPosition());
        }
    }
}
