// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory, which no registry serves. TAG_ACFUN gives a
// loader of JSON text: a JSON array or object, handed on as org.json's JSONArray or JSONObject.
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    private DanmakuLoaderFactory() {
    }

    /** Returns null for a tag it has no loader for. */
    public static ILoader create(String tag) {
        // Only the "acfun" tag gets a loader in this stub, a new one on each call;
        // DanmakuFlameMaster also serves its "bili" tag, which this stub answers with null.
        if (TAG_ACFUN.equalsIgnoreCase(tag)) {
            return new JsonLoader();
        }
        return null;
    }

    private static final class JsonLoader implements ILoader {

        private IDataSource<Object> dataSource;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, n);
                }
                String text = new String(bytes.toByteArray(), "UTF-8").trim();
                final Object json = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
                dataSource = new IDataSource<Object>() {
                    @Override
                    public Object data() {
                        return json;
                    }
                };
            } catch (IOException e) {
                throw new IllegalDataException("cannot read danmaku data", e);
            } catch (JSONException e) {
                throw new IllegalDataException("danmaku data is not JSON", e);
            }
        }

        @Override
        public IDataSource<?> getDataSource() {
            return dataSource;
        }
    }
}
