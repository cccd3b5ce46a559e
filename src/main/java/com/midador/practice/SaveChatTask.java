/*
 * Saves the chat export as a text file without blocking the UI. onPreExecute shows the spinner on
 * the UI thread and doInBackground writes the file on a worker thread. onPostExecute then hides
 * the spinner and toasts the saved name or a failure.
 */
package com.midador.practice;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveChatTask extends AsyncTask {

	final BTChatActivity activity;

	SaveChatTask(BTChatActivity activity) {
		this.activity = activity;
	}

	protected String saveChatToFile(String... params) {
		File sdCard = Environment.getExternalStorageDirectory();
		// mkdirs' result is not checked; if the folder can't be made, opening the stream throws
		// FileNotFoundException and the method returns null.
		File dir = new File(sdCard.getAbsolutePath() + "/Practice");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String now = DateFormat.format("yyyy.MM.dd.kk.mm.ss", System.currentTimeMillis()).toString();
		String fileName = "Practice_" + now + ".txt";
		File file = new File(dir, fileName);

		try (FileOutputStream os = new FileOutputStream(file)) {
			String export = activity.buildExportText(false);
			// getBytes uses the platform default charset.
			byte[] bytes = export.getBytes();

			int index = 0;
			int size = 1024;

			// write in blocks with a short pause between them
			while (true) {
				if (index >= bytes.length) {
					break;
				}

				// Example: 2500 bytes are written as 1024, 1024 and 452, with a 10 ms pause after
				// each block.
				int block = Math.min(bytes.length - index, size);
				os.write(bytes, index, block);
				index += block;

				try {
					Thread.sleep(10);
				} catch (Exception e) {
					// An interrupted sleep only skips the pause; the loop goes on with the next
					// block.
					continue;
				}
			}

			// Returns just the file name, which the success toast shows; try-with-resources has
			// closed the stream by the time the toast appears.
			return file.getName();
		} catch (FileNotFoundException e) {
			Log.w("", e.toString());
		} catch (IOException e) {
			Log.w("", e.toString());
		}

		// A null result makes showSaveResult show the failure toast.
		return null;
	}

	protected void showSaveResult(String result) {
		this.activity.hideProgress();

		if (result != null) {
			String message = this.activity.getString(R.string.saved_as_x, result);
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    protected Object doInBackground(Object[] params) {
	    // The cast holds because SaveChatAction executes with a String[].
	    return saveChatToFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
		showSaveResult((String) result);
    }

    @Override
    protected void onPreExecute() {
		this.activity.showProgress();
    }

}
