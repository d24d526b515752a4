/*
 * Keeps an HTML layout file on external storage in step with the server in two stages. A task in
 * the default update mode fetches the layout data, reads its timestamp field, and compares it with
 * the one saved in SpotLiveEngine.userInfo. If they differ, or none is saved, it starts a second
 * task in style mode with the same op and sid. That second task writes its reply to the file and
 * then records the new timestamp carried over in pendingTimestamp. getHtmlStyleFilePath gives
 * readers the file's location.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UpdateHtml;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHtmlStyleTask extends AsyncTask<String, String, AyResponse> {
    /**
     * Values for the type query parameter; the follow-up style request always uses getWH.
     */
    public static final int getWH = 1;
    public static final int getTimeLine = 2;
    int type = getWH;
    String op = "layout";
    int sid = 0;
    private final String timeStampkey = "timestamp";
    private static final String htmlStyleFOLDER = Environment
            .getExternalStorageDirectory().getPath() + "/dalrator_html/";
    private static final String targetFilePath = "com.dalrator.apps.qipeibaishitong_layout.txt";
    private static final int CMD_update = 1;
    private static final int CMD_getStyle = 2;
    /**
     * Stage selector: CMD_update compares timestamps, and CMD_getStyle writes the file. Only
     * setCMD, called from the first stage, moves a task to the second.
     */
    int cmd = CMD_update;
    Context context;
    /**
     * Timestamp to store once the follow-up style download has been written.
     */
    String pendingTimestamp;

    /**
     * The constructor leaves cmd at CMD_update, so outside callers always start with the timestamp
     * check.
     */
    public UpdateHtmlStyleTask(String op, int sid, int type, Context context) {
        super();
        this.op = op;
        this.sid = sid;
        this.type = type;
        this.context = context;
    }

    private void setCMD(int cmd) {
        this.cmd = cmd;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // Both stages call the same URL with op, sid and type as query parameters. For example, op
        // layout, sid 5 and type 1 give ?op=layout&sid=5&type=1.
        String url = DalratorConfSetting.CR_Update_Html_Style_Url + "?op=" + op
                + "&sid=" + sid + "&type=" + type;
        HttpPost request = new HttpPost(url);
        Req_UpdateHtml gr = new Req_UpdateHtml();
        gr.processHttpParams(request, null);
        return MousekeTools.sendRequest(request, context);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        AyLog.d("UpdateHtmlStyle", "result -code -> " + result.getResultCode());
        AyLog.d("UpdateHtmlStyle", "result --> " + result.getContent());
        // A failed request changes nothing: no file is written and the saved timestamp stays as it
        // was.
        if (result.getResultCode() == 0) {
            String data = result.getContent();
            switch (cmd) {
            case CMD_update:
                String timeString = getTimeFromJson(data);
                String timestampFromFile = getTimeStampFromFile();
                // Compares the server timestamp just read with the saved one; see needUpdate for
                // the cases.
                if (needUpdate(timestampFromFile, timeString)) {
                    // fetch the style itself with a second task
                    UpdateHtmlStyleTask getHtmlStyle = new UpdateHtmlStyleTask(
                            op, sid, getWH, context);
                    // A fresh instance is needed because an AsyncTask can execute only once.
                    // setCMD and pendingTimestamp must be set before execute, since the new task's
                    // onPostExecute reads both.
                    getHtmlStyle.setCMD(CMD_getStyle);
                    getHtmlStyle.pendingTimestamp = timeString;
                    getHtmlStyle.execute();
                }

                break;
            case CMD_getStyle:
                writeHtmlStyle2File(data);
                // Runs after writeHtmlStyle2File returns, whatever that write did, so later update
                // checks compare against this server timestamp.
                saveTimestamp(pendingTimestamp);
                break;
            }
        }

    }

    public static String getHtmlStyleFilePath() {
        return htmlStyleFOLDER + targetFilePath;
    }

    /**
     * mkdir creates only the last folder level. If the folder cannot be made and is not a
     * directory, nothing is written. An existing file is deleted and replaced by the data encoded
     * as UTF-8.
     */
    private void writeHtmlStyle2File(String data) {
        File fathf = new File(htmlStyleFOLDER);
        if (fathf != null && !fathf.exists()) {
            boolean mkDir = fathf.mkdir();
            if (!mkDir && !fathf.isDirectory()) {
                return;
            }
        }
        File file = new File(htmlStyleFOLDER + targetFilePath);
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
            try {
                OutputStreamWriter os = new OutputStreamWriter(
                        new FileOutputStream(file), "UTF-8");
                try {
                    os.write(data);
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Returns an empty string when the reply is not JSON or has no timestamp field. needUpdate
     * then returns true, so a missing server timestamp always leads to a download.
     */
    private String getTimeFromJson(String result) {
        String time = "";
        JSONObject json;
        try {
            json = new JSONObject(result);
            if (json.has(timeStampkey)) {
                time = json.getString(timeStampkey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void saveTimestamp(String time) {
        SpotLiveEngine.userInfo.edit().putString(timeStampkey, time).commit();
    }

    /**
     * The saved timestamp lives in SpotLiveEngine.userInfo, not in the style file; an absent value
     * reads as an empty string.
     */
    private String getTimeStampFromFile() {
        String time = SpotLiveEngine.userInfo.getString(timeStampkey, "");
        return time;
    }

    /**
     * Returns false only when a non-empty saved timestamp equals the server's. For example, saved
     * empty gives true, saved A with server A gives false, and saved A with server B gives true.
     */
    private boolean needUpdate(String timestampFromFile, String timeString) {
        boolean flag = true;
        if (timestampFromFile == null || "".equals(timestampFromFile)) {
            flag = true;
        } else if (timestampFromFile.equals(timeString)) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

}
