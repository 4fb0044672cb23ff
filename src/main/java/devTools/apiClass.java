package devTools;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Asynchronous call to one of the server's api pages. execute(url, bizId) sends a GET;
 * execute(url, bizId, "data=<json>") sends that body as a form POST. The reply comes back on the
 * UI thread as getJSON(requestCode, body); a failed request comes back as getJSON(0, "").
 */
public class apiClass extends AsyncTask<String, Void, String> {

    /** Request code passed to getJSON when the request failed (SERVER_ERROR at the callers). */
    private static final int SERVER_ERROR = 0;

    public interface OnJsonComplete {
        void getJSON(int requestCode, String json);
    }

    private int requestCode;
    private OnJsonComplete listener;

    // The context is taken for the callers' sake; the request itself does not need it.
    public apiClass(int requestCode, OnJsonComplete listener, Context c) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the full url, params[1] the biz id (already in the url), params[2] the
        // optional POST body.
        try {
            return appApi.http(params[0], params.length > 2 ? params[2] : null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            listener.getJSON(SERVER_ERROR, "");
        } else {
            listener.getJSON(requestCode, result);
        }
    }
}
