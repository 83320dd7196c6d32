package zuo.biao.library.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;

/**
 * Stand-in for ZBLibrary's paged list fragment, in the app's fork (a library no registry serves;
 * written from the app's calls): a pull-to-refresh list (androidx SwipeRefreshLayout) whose pages
 * the subclass fetches with getListAsync(page) and hands back through onResponse, or as JSON
 * through onHttpResponse with the request code -page. Page 0 replaces the list, later pages (asked
 * for when the last row shows) add to it; a row's delete request reaches onItemDelete.
 */
public abstract class BaseHttpRecyclerFragment<T, VH extends RecyclerView.ViewHolder, A extends RecyclerView.Adapter<VH>>
        extends BaseFragment implements OnHttpResponseListener {

    /** The pull-to-refresh layout; autoRefresh shows its spinner and reloads page 0. */
    public static class RefreshLayout extends SwipeRefreshLayout {
        private OnRefreshListener listener;

        public RefreshLayout(Context context) {
            super(context);
        }

        @Override
        public void setOnRefreshListener(OnRefreshListener listener) {
            super.setOnRefreshListener(listener);
            this.listener = listener;
        }

        public void autoRefresh() {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    protected RefreshLayout srlBaseHttpRecycler;
    protected RecyclerView rvBaseRecycler;
    protected A adapter;
    private final List<T> list = new ArrayList<>();
    private int page;
    private boolean loading;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        srlBaseHttpRecycler = new RefreshLayout(context);
        rvBaseRecycler = new RecyclerView(context);
        srlBaseHttpRecycler.addView(rvBaseRecycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view = srlBaseHttpRecycler;
        return view;
    }

    @Override
    public void initView() {
        rvBaseRecycler.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        srlBaseHttpRecycler.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }
        });
        rvBaseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (hasMore && !loading && !rv.canScrollVertically(1)) {
                    loadData(page + 1);
                }
            }
        });
    }

    public abstract void setList(List<T> list);

    public abstract void getListAsync(int page);

    public abstract List<T> parseArray(String json);

    public abstract void changeList(List<T> list);

    public int getPage() {
        return page;
    }

    /** Makes the adapter on first use, then fills it. */
    public void setList(AdapterCallBack<A> callback) {
        if (adapter == null) {
            adapter = callback.createAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter<?, ?>) adapter).onItemDelete = this::onItemDelete;
            }
            rvBaseRecycler.setAdapter(adapter);
        }
        callback.refreshAdapter();
    }

    /** Forgets the row at this position; the subclass removes it from its adapter. */
    public void onItemDelete(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
        }
    }

    private void loadData(final int page) {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getListAsync(page);
            }
        }, "list-page-" + page).start();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        onResponse(-requestCode, e == null ? parseArray(resultJson) : null, e);
    }

    /** A page arrived (from any thread): list null or e set when it could not be had. */
    public void onResponse(final int page, final List<T> pageList, final Exception e) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                srlBaseHttpRecycler.setRefreshing(false);
                if (e != null || pageList == null) {
                    showShortToast(R.string.get_failed);
                    return;
                }
                if (page <= 0) {
                    list.clear();
                }
                list.addAll(pageList);
                BaseHttpRecyclerFragment.this.page = page;
                hasMore = !pageList.isEmpty();
                setList(new ArrayList<>(list));
            }
        });
    }
}
