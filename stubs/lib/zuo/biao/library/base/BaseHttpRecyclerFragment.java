package zuo.biao.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;

/**
 * Stand-in for ZBLibrary's paged list fragment, in the app's fork (a library no registry serves;
 * written from the app's calls): a pull-to-refresh list (SmartRefreshLayout, served) whose pages
 * the subclass fetches with getListAsync(page) and hands back through onResponse, or as JSON through
 * onHttpResponse with the request code -page. Page 0 replaces the list, later pages add to it; a
 * row's delete request reaches onItemDelete.
 */
public abstract class BaseHttpRecyclerFragment<T, VH extends RecyclerView.ViewHolder, A extends RecyclerView.Adapter<VH>>
        extends BaseFragment implements OnHttpResponseListener {
    protected SmartRefreshLayout srlBaseHttpRecycler;
    protected RecyclerView rvBaseRecycler;
    protected A adapter;
    private final List<T> list = new ArrayList<>();
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        srlBaseHttpRecycler = new SmartRefreshLayout(context);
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
        srlBaseHttpRecycler.setOnRefreshListener(layout -> loadData(0));
        srlBaseHttpRecycler.setOnLoadMoreListener(layout -> loadData(page + 1));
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
        new Thread(() -> getListAsync(page), "list-page-" + page).start();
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
        context.runOnUiThread(() -> {
            if (srlBaseHttpRecycler == null) {
                return;
            }
            if (e != null || pageList == null) {
                srlBaseHttpRecycler.finishRefresh(false);
                srlBaseHttpRecycler.finishLoadMore(false);
                showShortToast(R.string.get_failed);
                return;
            }
            if (page <= 0) {
                list.clear();
            }
            list.addAll(pageList);
            this.page = page;
            setList(new ArrayList<>(list));
            srlBaseHttpRecycler.finishRefresh();
            if (pageList.isEmpty()) {
                srlBaseHttpRecycler.finishLoadMoreWithNoMoreData();
            } else {
                srlBaseHttpRecycler.finishLoadMore();
                srlBaseHttpRecycler.setNoMoreData(false);
            }
        });
    }
}
