package zuo.biao.library.interfaces;

/**
 * Stand-in for ZBLibrary (a library no registry serves; written from the app's calls): the answer
 * to an HTTP request, with the request code the caller gave, the reply's JSON, or the exception.
 */
public interface OnHttpResponseListener {
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
