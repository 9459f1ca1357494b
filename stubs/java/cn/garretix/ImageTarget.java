// Stand-in for the AR engine's image target: setup reads the target JSON ({"images": [{"image",
// "name"}]}); the image is the file at that path, else the app asset of that name, and its
// proportions give the target's size (width 1).
package cn.garretix;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Only image bounds are decoded, so a target becomes ready once its image has a positive size;
 * storageType is ignored, setup uses only the first entry, and setupAll keeps each readable entry,
 * giving an empty list on failure.
 */
public class ImageTarget extends Target {

    private Vec2F size;

    public boolean setup(String config, int storageType, String name) {
        try {
            return setup(new JSONObject(config).getJSONArray("images").getJSONObject(0), name);
        } catch (JSONException e) {
            return false;
        }
    }

    public static ArrayList<ImageTarget> setupAll(String path, int storageType) {
        ArrayList<ImageTarget> result = new ArrayList<ImageTarget>();
        try (InputStream in = Engine.open(path)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                text.write(buffer, 0, n);
            }
            JSONArray images = new JSONObject(text.toString("UTF-8")).getJSONArray("images");
            for (int i = 0; i < images.length(); i += 1) {
                ImageTarget target = new ImageTarget();
                if (target.setup(images.getJSONObject(i), "")) {
                    result.add(target);
                }
            }
        } catch (IOException | JSONException e) {
            // An unreadable file gives no targets.
        }
        return result;
    }

    private boolean setup(JSONObject image, String name) throws JSONException {
        String path = image.getString("image");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = Engine.open(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            return false;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        this.name = image.optString("name", name);
        size = new Vec2F(1, (float) bounds.outHeight / bounds.outWidth);
        ready = true;
        return true;
    }

    public Vec2F size() {
        return size;
    }
}
