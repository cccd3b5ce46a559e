/*
 * Builds a chat's export text in the background for BTChatActivity and hands it back through the
 * activity's handler. The message type given at construction becomes msg.what and also sets the
 * buildExportText flag. A progress indicator is shown before the work and hidden when it ends. The
 * String params passed to execute are not read.
 */
package com.midador.practice;

import android.os.AsyncTask;
import android.os.Message;

class ChatTask extends AsyncTask<String, Void, String> {

    final BTChatActivity chatActivity;
    private int messageType;
    private String description;
    
    public ChatTask(BTChatActivity activity, int msgType) {
        chatActivity = activity;
        setParams(msgType, null);
    }
    
    public ChatTask(BTChatActivity activity, int msgType, String description) {
        chatActivity = activity;
        setParams(msgType, description);
    }
    
    private void setParams(int msgType, String description) {
        messageType = msgType;
        this.description = description;
    }
    
    protected String loadChatInBackground(String... params) {
        // Only type 30 passes true to buildExportText.
        return chatActivity.buildExportText(messageType == 30);
    }
    
    protected void deliverChatResult(String result) {
        chatActivity.hideProgress();
        
        // Built in onPostExecute on the main thread, so the handler gets the message only after
        // the progress indicator is hidden.
        Message msg = new Message();
        msg.what = messageType;
        // The description given at construction and the loaded text go together; either may be null.
        msg.obj = new ChatResult(description, result);
        chatActivity.handler.sendMessage(msg);
    }
    
    @Override
    protected String doInBackground(String... params) {
        return loadChatInBackground(params);
    }
    
    @Override
    protected void onPostExecute(String result) {
        deliverChatResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        chatActivity.showProgress();
    }
    
}
