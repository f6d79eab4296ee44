/*
 * Sends three kinds of form requests through BaseAsyncTask: a point transfer, a query for a user's
 * unused total and a query for a refund's return type. Each request method first stores its uri,
 * params, callback and a newly shown loading dialog in shared fields, then starts the task. The
 * task's reply goes to a matching parser, which dismisses the dialog and passes one string from
 * the JSON to the caller's callback. A null reply is treated as a network error and ends in a
 * toast with no callback.
 */
package evrofen.com.redstar.control;

import android.app.Dialog;
import android.content.Context;

import evrofen.com.redstar.util.BaseAsyncTask;
import evrofen.com.redstar.util.ContentUtil;
import evrofen.com.redstar.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnControl {
    private String uri;
    private List<NameValuePair> params;
    /**
     * Holds the dialog of the latest request; each parser dismisses whichever dialog this field
     * holds when its reply arrives.
     */
    private Dialog dialog;
    private Context context;
    private TurnCallBack callBack;
    private UnusedCallBack unusedCallBack;
    private CheckCallBack checkCallBack;

    public TurnControl(Context context) {
        this.context = context;
    }

    /***
     * 积分请求 point/turn
     *
     * @param token
     * @param mobile
     * @param point
     */
    public void turn(String token, String mobile, String point, TurnCallBack callBack) {
        uri = "https://api.shop.example/a1/point/turn";
        // Kept in a field because the anonymous task callback only forwards the reply to getJson,
        // which reads the callback from here.
        this.callBack = callBack;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("point", point));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        // The task's callback receives the parsed reply, or null, which each parser treats as a
        // network failure.
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject object) {
                getJson(object);
            }
        }).execute();
    }

    /***
     * 获取未使用
     *
     * @param token
     */
    public void getUnused(String token, UnusedCallBack unusedCallBack) {
        uri = "https://api.shop.example/a1/user/getunused?";
        this.unusedCallBack = unusedCallBack;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject object) {
                getJsonUnused(object);
            }
        }).execute();
    }

    /******
     * 查询退款的 return_type
     *
     * @param id
     * @param checkCallBack
     */
    public void check(String id, CheckCallBack checkCallBack) {
        uri = "https://api.shop.example/a1/refund/checkreturn?";
        this.checkCallBack = checkCallBack;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", id));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject object) {
                getJsonCheck(object);
            }
        }).execute();
    }

    public void getJsonUnused(JSONObject object) {
        if (object != null) {
            try {
                // Dismissed before any field is read, so a missing "status" that throws
                // JSONException still closes the dialog, but then no callback or toast follows.
                dialog.dismiss();
                String status = object.getString("status");
                if ("ok".equals(status)) {
                    // Only an "ok" status reaches the callback; any other status shows a toast and
                    // the caller hears nothing.
                    unusedCallBack.getUnused(object.getString("total"));
                } else {
                    ContentUtil.makeTestToast(context, "请求失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            ContentUtil.makeTestToast(context, "网络错误");
        }
    }

    public void getJsonCheck(JSONObject object) {
        if (object != null) {
            try {
                dialog.dismiss();
                String status = object.getString("status");
                if ("ok".equals(status)) {
                    // As with getJsonUnused, a non-"ok" status gives only a toast, and a missing
                    // "return_type" throws before the callback.
                    checkCallBack.check(object.getString("return_type"));
                } else {
                    ContentUtil.makeTestToast(context, "请求失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            ContentUtil.makeTestToast(context, "网络错误");
        }
    }

    private void getJson(JSONObject object) {
        if (object != null) {
            try {
                dialog.dismiss();
                String status = object.getString("status");
                if ("ok".equals(status)) {
                    // Unlike the other two parsers, this callback is called on both outcomes, with
                    // the status as its first argument.
                    callBack.turn(object.getString("status"), object.getString("data"));
                } else {
                    // For example, status "fail" with error.message "x" calls turn("fail", "x");
                    // if "error" is absent the JSONException stops the callback.
                    callBack.turn(object.getString("status"), object.getJSONObject("error").getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dialog.dismiss();
            ContentUtil.makeTestToast(context, "网络错误");
        }
    }

    public interface TurnCallBack {
        void turn(String status, String data);
    }

    public interface UnusedCallBack {
        void getUnused(String total);
    }

    public interface CheckCallBack {
        void check(String returntype);
    }
}
