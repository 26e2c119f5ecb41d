// Stand-in for the Facebook Android SDK (not available here). A "me" request answers, on the
// main looper, with a JSON object built from the account its AccessToken was issued for: the
// fields named in the "fields" parameter among id, name and email ("id,name" when none are
// named; a null e-mail is left out). A null token answers with a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                if (callback != null) callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) return null;
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = null;
                switch (field.trim()) {
                    case "id": value = accessToken.userId; break;
                    case "name": value = accessToken.name; break;
                    case "email": value = accessToken.email; break;
                    default: break;
                }
                if (value != null) me.put(field.trim(), value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
