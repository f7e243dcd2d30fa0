/*
 * Abstract AsyncTask that sends one request through OkHttpHelper, repeats it while the reply is
 * not final, and turns the JSON reply into callbacks on the main thread. start sets the request
 * kind and action before execute; doInBackground then calls doRequest, plus up to retryCount more
 * times while perHandler rejects the reply. onPostExecute reads status: 0 passes data to
 * onSuccess, 2 and 3 show the error and may send app-wide broadcasts, and any other status goes to
 * onFail.
 */
package com.ixvalia.yueme.Global.presenters;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.Foreground;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class HttpAsyncTask extends AsyncTask<JSONObject,Void,String  > {

    public static final String TAG = HttpAsyncTask.class.getSimpleName();

    private int requestCode = -1 ;
    /**
     * Extra attempts after the first, so zero means one try; it must be set before start because
     * the worker thread reads it.
     */
    private int retryCount = 0 ;
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private String action = "" ;

    @Override
    protected String doInBackground(JSONObject... params) {

        String response = doRequest(params);


        // Example: with retryCount 2 and two bad replies, three requests are sent. A reply with
        // status 0, 2 or 3 ends the loop at once.
        while( retryCount != 0 && !perHandler(response))
        {
            response = doRequest(params);
            retryCount -- ;
        }

        return response ;
    }

    @Override
    protected void onPostExecute(String s) {

        try {
            // An empty string from a failed doRequest, or text that does not end with a closing
            // brace, is reported as a failure without parsing.
            if (s == null  || TextUtils.isEmpty(s) || !s.endsWith("}"))
            {
                onFail("请求失败");
            }
            else
            {
                JSONTokener jsonParser = new JSONTokener(s);
                JSONObject result = (JSONObject) jsonParser.nextValue();
                int ret =  result.getInt("status");
                switch (ret)
                {
                    case 0 :
                        onSuccess(result.get("data"));
                        break;
                    // Status 2 sends ACTION_FORCE_OFF_LINE when a LiveActivity is in front and
                    // otherwise logs the IM session out directly; neither callback runs.
                    case 2 :
                        T.s(result.getString("error"));
                        if(Foreground.get().getCurShowActivity() instanceof LiveActivity)
                        {
                            YueMeApplication.getContext().sendBroadcast(new Intent(Constants.ACTION_FORCE_OFF_LINE));
                        }
                        else
                        {
                            new LoginHelper(YueMeApplication.getContext()).imLogout();
                        }
                        break ;
                    // Status 3 broadcasts the maintenance action only when a LiveActivity is in
                    // front; elsewhere the toast is the only effect, and no callback runs.
                    case 3 :
                        T.s(result.getString("error"));
                        if(Foreground.get().getCurShowActivity() instanceof LiveActivity)
                        {
                            YueMeApplication.getContext().sendBroadcast(new Intent(Constants.ACTION_SYSTEM_MAINTAIN));
                        }
                        break;
                    default:

                        onFail(result.getString("error"));
                        break ;
                }
            }
        } catch (JSONException e) {
            onFail("请求失败");
            e.printStackTrace();
        }

    }

    /**
     * IOException and JSONException are caught and leave the empty string, which perHandler and
     * onPostExecute treat as failure. The POST and upload kinds read params[0], so they need a
     * non-null object passed to start.
     */
    private String doRequest(JSONObject... params)
    {
        String response = "";
        try {
            // 0: GET, 1: POST, 2: GET without id, 3: POST without id, 4: upload
            switch ( requestCode )
            {
                case HttpConstants.NORMALGET :
                    response = OkHttpHelper.getInstance().doGet(action);
                    break;
                case HttpConstants.NORMALPOST :
                    response = OkHttpHelper.getInstance().doPost(action,params[0]);
                    break;
                case HttpConstants.WITHOUTIDGET :
                    response = OkHttpHelper.getInstance().doGetWithoutId(action);
                    break ;
                case HttpConstants.WITHOUTIDPOST :
                    response = OkHttpHelper.getInstance().doPostWithoutId(action,params[0]);
                    break ;
                case HttpConstants.UPLAODFILE :
                    response = OkHttpHelper.getInstance().doUpload(action,params[0].getString("path"));
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JWLog.e(TAG,"response = " + response);
        return response ;
    }

    /**
     * Decides whether a reply is final for the retry loop: statuses 0, 2 and 3 return true, and
     * every other status, empty text or unparsable text returns false.
     */
    private boolean perHandler(String s)
    {
        try {
            if (s == null  || TextUtils.isEmpty(s) || !s.endsWith("}"))
            {

            }
            else
            {
                JSONTokener jsonParser = new JSONTokener(s);
                int ret =  ((JSONObject) jsonParser.nextValue()).getInt("status");
                switch (ret)
                {
                    case 0 :
                        return true ;
                    case 2 :
                        return true ;
                    case 3 :
                        return true ;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void start(int codeType, String act , @Nullable JSONObject p)
    {
        if(!MySelfInfo.getInstance().isAllowRequest())
        {
            stop();
        }
        else
        {
            requestCode = codeType ;
            action = act ;

            // execute() with no arguments leaves params empty, which only the GET kinds accept.
            if(p != null)
            {
                execute(p);
            }
            else
            {
                execute();
            }
        }
    }

    public void stop()
    {
        if(!this.isCancelled())
        {
            cancel(true);
        }

    }

    public abstract void onSuccess(Object data);

    public abstract void onFail(String err);

}
