package devTools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * Downloads one picture in the background and shows it in the view, with rounded corners of the
 * given radius when rounded is set.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private final boolean rounded;
    private final int radius;

    public DownloadImageTask(ImageView imageView, boolean rounded, int radius) {
        this.imageView = imageView;
        this.rounded = rounded;
        this.radius = radius;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            byte[] data = myImageLoader.readUrl(urls[0]);
            // A picture address asked with redirect=0 answers {"data":{"url":...}} instead of the
            // picture; the picture is then at that url.
            if (data.length > 0 && data[0] == '{')
                data = myImageLoader.readUrl(new JSONObject(new String(data, "UTF-8")).getJSONObject("data").getString("url"));
            Bitmap b = myImageLoader.decode(data, 0, 0);
            return b != null && rounded ? myImageLoader.round(b, radius) : b;
        } catch (Exception e) {
            Log.e("DownloadImageTask", urls[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null)
            imageView.setImageBitmap(result);
    }
}
