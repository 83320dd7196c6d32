package zuo.biao.library.interfaces;

/**
 * Stand-in for ZBLibrary (a library no registry serves; written from the app's calls): how a list
 * screen makes its adapter the first time and fills it each time.
 */
public interface AdapterCallBack<A> {
    A createAdapter();

    void refreshAdapter();
}
