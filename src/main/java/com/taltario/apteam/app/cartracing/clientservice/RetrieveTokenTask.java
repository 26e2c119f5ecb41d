/*
 * Fetches a token in the background. The first argument goes through requestRegisterLogin, the
 * reply is parsed when possible, and a RetrieveTokenEvent receives this task, the parsed object
 * and the raw text. The text is then returned to onPostExecute, which only logs.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.AsyncTask;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

class RetrieveTokenTask extends AsyncTask {
   final TravelServiceBinder parent;
   final int command;
   final String payload;

   RetrieveTokenTask(TravelServiceBinder o, int i, String s) {
      this.parent = o;
      this.command = i;
      this.payload = s;
   }

   @Override
   protected Object doInBackground(Object[] objects) {
      // This is a raw AsyncTask, so the cast needs the params array given to execute to be a
      // String[] at runtime.
      return this.fetchResponse((String[])objects);
   }

   @Override
   protected void onPostExecute(Object object) {
      this.handleResult((String)object);
   }

   protected String fetchResponse(String... args) {
      if(DebugFlags.debugEnabled) {
         Log.d(this.parent.service.logTag, "AsyncTask doInBackground");
      }

      final String token = this.parent.service.requestRegisterLogin(args[0]);
      JSONObject response = null;
      // A null reply skips parsing, and response also stays null when the text is not valid JSON.
      if(token != null) {
         try {
            response = new JSONObject(token);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      // Unlike the other tasks here, no cached message, refresh key or request type is passed.
      new RetrieveTokenEvent(this, response, token).dispatch();
      return token;
   }

   protected void handleResult(String result) {
      if(DebugFlags.debugEnabled) {
         Log.d(this.parent.service.logTag, "AsyncTask onPostExecute");
      }

      super.onPostExecute(result);
   }
}
