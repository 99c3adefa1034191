/*
 * A JSONObject reused through ObjectPool. clearValues keeps every key but sets its value to an
 * empty string, and reset leaves the object unchanged.
 */
package omz.elate.mobile.sdk.a;

import java.util.Iterator;

import omz.elate.mobile.sdk.b.Resettable;

import org.json.JSONObject;

public class RequestParams extends JSONObject implements Resettable {

    public void clearValues() {
        try {
            Iterator<String> fields = keys();

            while (fields.hasNext()) {
                put(fields.next(), "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {

    }
}
