/*
 * Abstract AsyncTask that downloads one URL to a given directory and file name, then passes the
 * absolute path to onSuccess or calls onFail. start must store path and filename before execute,
 * because doInBackground uses them to clear the directory and create the file. The body is copied
 * in 1 MiB chunks while a percentage goes to onProgress. An empty result string is the failure
 * signal.
 */
package com.ixvalia.yueme.Global.presenters;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.JWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class DownloadAsyncTask extends AsyncTask<String,Integer,String> {
    public static final String TAG = DownloadAsyncTask.class.getSimpleName();

    String path ;
    String filename ;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {

        // doInBackground returns an empty string on any exception, so emptiness is the only
        // failure test here.
        if(!TextUtils.isEmpty(s))
        {
            onSuccess(s);
        }
        else
        {
            onFail();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values[0]);
    }

    @Override
    protected String doInBackground(String... strings) {

        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;

        checkPath();

        try {

            byte[] buf = new byte[1024 * 1024];
            Response response = OkHttpHelper.getInstance().doDownload(strings[0]);
            is = response.body().byteStream();

            long size  = response.body().contentLength();
            file = new File(path,filename);
            fos = new FileOutputStream(file);
            int len = 0;
            long sum  = 0;
            while((len = is.read(buf)) != -1)
            {
                fos.write(buf,0,len);
                sum += len ;
                // An unknown length (-1) gives no percentage.
                if (size > 0) {
                    // Example: 3 MiB read of a 12 MiB body gives 3/12*100 = 25, computed in float
                    // and then truncated to int.
                    int percent = (int)(sum * 1.0f /size * 100);
                    publishProgress(percent);
                }

            }

            fos.flush();

            JWLog.e(TAG,"文件下载成功");

        } catch (Exception e) {
            JWLog.e(TAG,"文件下载失败");
            return "";
        } finally {
            if (is != null) {

                try {

                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {

                    fos.close();
                } catch (IOException e) {
                }
            }

        }
        JWLog.e(TAG , "path = " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Creates the directory if it is missing; otherwise it deletes the files directly inside it,
     * so an earlier download there is gone before the new one is written.
     */
    private void checkPath()
    {
        File file = new File(path) ;
        if(!file.exists())
        {
            file.mkdirs();
        }
        else
        {
            if(file.listFiles().length > 0)
            {
                for(File cacheFile : file.listFiles())
                {
                    cacheFile.delete();
                }
            }
        }
    }

    public void start(String url, String path ,String filename)
    {
        // When requests are not allowed, the task is cancelled instead of executed, so none of the
        // callbacks run.
        if(!MySelfInfo.getInstance().isAllowRequest())
        {
            stop();
        }
        else
        {
            this.path = path ;
            this.filename = filename ;
            execute(url);
        }

    }

    public abstract void onSuccess(String result);

    public abstract void onProgress(int progress);

    public abstract void onFail();

    /**
     * After cancel, AsyncTask skips onPostExecute, so neither onSuccess nor onFail is called.
     */
    public void stop()
    {
        if(!this.isCancelled())
         cancel(true);
    }

}
