/*
 * Sends a simulated payment request in the background and reports the outcome to a pay callback
 * along with a service-monitoring record. doInBackground builds the parameters from the order's
 * pre_order_id, keeps them and the send time in fields, and posts them to the pay test URL.
 * onPostExecute then reads those fields and calls succeed or failed. For a non-null response it
 * also traces latency, key count and outcome through DDRumManager. Because the fields link the two
 * phases, onPostExecute relies on doInBackground having run first.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.DDHttpClient;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.util.LogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySimulationTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {


  private static String TAG = "ddOneSDK--" + PaySimulationTask.class.getSimpleName();

  private static int NEW_USER = 1;

  /**
   * Must hold pre_order_id. It becomes exorderno in the request and the order id passed to
   * succeed.
   */
  private JSONObject orderParams;

  private SDKInternalCallBack.PayCallBack mCallBack;

  /** The parameters and the time of the request sent, for its monitoring record. */
  private HashMap<String, Object> requestParams;
  /**
   * Wall-clock milliseconds at send time; the monitoring latency is measured from it.
   */
  private long requestTs;


  public PaySimulationTask(JSONObject params, SDKInternalCallBack.PayCallBack payCallBack) {
    this.orderParams = params;
    this.mCallBack = payCallBack;
  }

  @Override
  protected JSONObject doInBackground(Integer... params) {
    // A one-element array lets the anonymous callback hand the response out. It is read as soon as
    // post returns, so only a response delivered before then is returned; otherwise the result is
    // null.
    final JSONObject[] resp = {null};
    String url = RemoteManager.getInstance().getPayTestUrl();
    // Kept in requestParams so onPostExecute can report the exact parameters that were sent.
    HashMap<String, Object> parameters = requestParams = getRequestParam();
    requestTs = System.currentTimeMillis();
    DDHttpClient client = DDHttpClient.getInstance();
    client.setDefaultTimeOut(50000);
    client.post(url, parameters, null, new RequestCallBack() {
      @Override
      public void onResponse(JSONObject respJson) {
        if (respJson != null) {
          resp[0] = respJson;
        }
      }
    });
    return resp == null ? null : resp[0];
  }

  @Override
  protected void onPostExecute(JSONObject resp) {
    // The parameters are the ones sent, transid included. They never hold "method", so the
    // service name is always "Pay_simulation_task".
    String rumServiceUrl = RemoteManager.getInstance().getPayTestUrl();
    HashMap<String, Object> rumParameters = requestParams;
    String rumServiceName = rumParameters.containsKey("method") ? String.valueOf(rumParameters.get("method")) : "Pay_simulation_task";
    String rumTargetUserId = rumParameters.toString();
    String rumRequestId = UUID.randomUUID().toString();
    // Taken when the request was sent, so the latency covers the request and its response.
    long rumRequestTs = requestTs;
    int rumRequestLatency = 0;
    int rumResponseStatus = 0;
    int rumResponseSize = 0;
    long rumResponseTs = 0L;

    JsonObject err_obj = new JsonObject();
    // A null response is reported as failed with code 0 and produces no monitoring record.
    if (resp == null) {
      err_obj.addProperty("msg", "请求返回值为空，请求订单号失败");
      mCallBack.failed("0", err_obj.toString());
    } else {
      LogUtil.terminal(LogUtil.LogType.d, null, "PayTask", String.format("PayTask respons:%s", resp.toString()));
      try {
        int code = resp.getInt("status");
        // Only status 1 counts as success. Any other integer takes the failure branch, with the
        // code written into the trace message.
        if (code == 1) {

          // If pre_order_id or reason is missing, getString throws before succeed is called. The
          // JSONException branch then reports failure with code -1.
          String orderId = orderParams.getString("pre_order_id");
          String msg = resp.getString("reason");
          mCallBack.succeed(orderId, msg);

          rumResponseTs = System.currentTimeMillis();
          // Latency is the millisecond difference cast to int: a request sent at 1000 and answered
          // at 1250 gives 250.
          rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
          // The response status is recorded as 0 in every branch.
          rumResponseStatus = 0;
          // JSONObject.length() counts top-level keys, so the recorded size is the number of keys,
          // not bytes.
          rumResponseSize = resp.length();
          DDRumManager.getInstance().traceServiceMonitoring(rumServiceName, rumServiceUrl, String.format("success:%s", orderId),
                  rumRequestLatency, rumResponseStatus, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
        } else {
          err_obj.addProperty("msg", "请求订单号失败");
          mCallBack.failed("0", err_obj.toString());

          rumResponseTs = System.currentTimeMillis();
          rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
          rumResponseStatus = 0;
          rumResponseSize = resp.length();
          DDRumManager.getInstance().traceServiceMonitoring(rumServiceName, rumServiceUrl, String.format("fail:errorcode:%s", code),
                  rumRequestLatency, rumResponseStatus, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // The exception message becomes the error text, and the code -1 separates a parse failure
        // from the status failures reported with 0.
        err_obj.addProperty("msg", e.getMessage());
        mCallBack.failed("-1", err_obj.toString());

        rumResponseTs = System.currentTimeMillis();
        rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
        rumResponseStatus = 0;
        // resp is non-null here because this catch sits inside the non-null branch.
        rumResponseSize = resp.length();
        DDRumManager.getInstance().traceServiceMonitoring(rumServiceName, rumServiceUrl, String.format("fail:%s", e.getMessage()),
                rumRequestLatency, rumResponseStatus, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
      }
    }
  }

  @Override
  public HashMap<String, Object> getRequestParam() {
    HashMap<String, Object> params = new HashMap<String, Object>();
    try {

      // System.nanoTime() has an arbitrary origin, so transid is a Long that only orders calls
      // within this process and is not a clock time.
      params.put("transid", System.nanoTime());
      // If pre_order_id is missing, the exception is swallowed and the map is returned holding
      // only transid.
      params.put("exorderno", orderParams.getString("pre_order_id"));


    } catch (JSONException e) {
      e.printStackTrace();
    }
    return params;
  }

}
