package zuo.biao.library.base;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Stand-in for ZBLibrary's list adapter (a library no registry serves; written from the app's
 * calls): a copy of the list it is given, one BaseView a row.
 */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends RecyclerView.Adapter<BV> {
    protected final Activity context;
    private List<T> list = new ArrayList<>();
    /** Set by the list screen that shows this adapter. */
    IntConsumer onItemDelete;

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    public abstract BV createView(ViewGroup parent);

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void refresh(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public BV onCreateViewHolder(ViewGroup parent, int viewType) {
        return createView(parent);
    }

    @Override
    public void onBindViewHolder(BV holder, int position) {
        holder.bindView(getItem(position));
    }
}
