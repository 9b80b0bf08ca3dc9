/*
 * Imports and exports device configurations as JSON files in the external storage root, and reads
 * plain cluster lists from files or strings. Import lists matching files in a dialog, parses the
 * chosen one with Gson into the global config and posts an ImportEvent. Export copies the current
 * lists and state into the global config, asks for a name, writes the JSON and then calls the
 * FileUtilsInterface callback. In both directions the file extension follows the static device
 * type. The cluster readers turn comma-separated lines of three integers into Cluster objects.
 */
package com.lanvatec.am1000.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ImportEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class  FileUtils{

	/**
	 * Chosen by device type in both import and export, so each model lists and writes only its own
	 * files.
	 */
	private final static String EXTENSION_AM1000_CONFIG = "am1000c";
	private final static String EXTENSION_AM3100_CONFIG = "am3100c";
	
	private static ExportObject exportObject;
	private static ExportObject importObject;
	
	/**
	 * Static, so each exportConfiguration call replaces the callback of any earlier one.
	 */
	private static FileUtilsInterface mCallback;
	

	public static void importConfiguration(final Context context) {
		ArrayList<String> fileNames = new ArrayList<>();
		final String mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(mStoragePath);
		File[] files = dir.listFiles();

		//Filter files
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Matches any name that contains the extension, not only names ending in it; any
				// type other than AM1000 uses the AM3100 extension.
				if(files[i].getName().contains((AMAplication.deviceType == AMAplication.DeviceType.AM1000) ? EXTENSION_AM1000_CONFIG : EXTENSION_AM3100_CONFIG)){
					fileNames.add(files[i].getName());
				}
			}
		}
		//If there is no file to import write a message in the list
		if(fileNames.size() == 0) fileNames.add(context.getResources().getString(R.string.no_file_to_import));
		
		final CharSequence[] listItems = fileNames.toArray(new CharSequence[fileNames.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.import_dialog_title);
		builder.setItems(listItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Builds the path from the tapped label; tapping the no-file placeholder opens a
				// file of that name, and if none exists the FileNotFoundException is only logged.
				File file = new File(mStoragePath + "/" + listItems[which].toString());

				int content;
				StringBuffer strContent = new StringBuffer("");
				FileInputStream fin = null;

				try {
					fin = new FileInputStream(file);
					// Reads one byte at a time, turning each byte into one char.
					while ((content = fin.read()) != -1) {
						strContent.append((char) content);
					}

					String result = strContent.toString();

					Gson mGson = new Gson();

					// Gson returns null for empty input, hence the check that routes it into the
					// parse-error branch.
					importObject = mGson.fromJson(result, ExportObject.class);
					if (importObject == null)
						throw new JsonParseException("empty file");

					// The global config is replaced before the event is posted, so subscribers
					// already find the imported object there.
					AMAplication.globalConfig = importObject;

					EventBus.getDefault().post(new ImportEvent(importObject));

					// Set only after a successful read and post. On an I/O or parse error the
					// previous path is kept.
					AMAplication.filePathToImportStatus = file.getAbsolutePath();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					// An empty or malformed file imports nothing.
					e.printStackTrace();
				} finally {

					if (fin != null) {
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		});
		builder.show();
	}
	
	/**
	 * The chosen channel list, cluster state and LTE flag are copied into the global config before
	 * the dialog opens, so they stay there even if the user cancels. A type other than TYPE_AUTO or
	 * TYPE_MANUAL keeps the current list.
	 */
	public static void exportConfiguration(final Context context, FileUtilsInterface callback) {

		mCallback = callback;
		
		final EditText edt = new EditText(context);
		edt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		if (AMAplication.globalConfig.getType() == ExportObject.TYPE_AUTO) {
			AMAplication.globalConfig.setChannelList(AMAplication.mAutoListChannels);
		} else if (AMAplication.globalConfig.getType() == ExportObject.TYPE_MANUAL) {
			AMAplication.globalConfig.setChannelList(AMAplication.mManualListChannels);
		}
		AMAplication.globalConfig.setClusterConfigState(AMAplication.mConfigState);
		AMAplication.globalConfig.setLteActive(AMAplication.lteActive);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.export_dialog_title).setView(edt).setMessage(context.getString(R.string.txt_saved_data_message))
						.setPositiveButton(R.string.short_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// An empty name only shows a toast: nothing is written, the
								// callback is not called, and the dialog still closes.
								if (edt.getText().toString().isEmpty()) {
									Toast.makeText(context, context.getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
								} else {
									String name = edt.getText().toString();

									// Exports the global config object itself, which already
									// carries the lists and flags copied in before the dialog
									// opened.
									exportObject = AMAplication.globalConfig;

									Gson mGson = new Gson();
									String json = mGson.toJson(exportObject);

									Log.i("RBM", json);

									FileOutputStream fos = null;

									try {
										// The file goes to the storage root as the name plus the
										// model's extension, e.g. "home" on an AM1000 becomes
										// home.am1000c; an existing file of that name is
										// overwritten.
										fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + "." + ((AMAplication.deviceType == AMAplication.DeviceType.AM1000) ? EXTENSION_AM1000_CONFIG : EXTENSION_AM3100_CONFIG)));
										fos.write(json.getBytes());
										Toast.makeText(context, R.string.export_result, Toast.LENGTH_SHORT).show();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
										Toast.makeText(context, context.getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
									} catch (IOException e) {
										e.printStackTrace();
										Toast.makeText(context, context.getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
									} finally {

										if (fos != null) {
											try {
												fos.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
									
									// Reached after both a good write and a failed one, so the
									// callback marks the end of the dialog, not success.
									if(mCallback != null){
										mCallback.onExportDone();
									}
								}
							}
						}).setNegativeButton(R.string.short_cancel, new DialogInterface.OnClickListener() {
							// Cancel also reports completion, so callers get onExportDone for
							// either button except OK with an empty name.
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								if(mCallback != null){
									mCallback.onExportDone();
								}
							}
						});
		builder.show();
	}
	
	/**
	 * Writes data as text to the storage root under the trimmed name plus .am1000, e.g. " log "
	 * becomes log.am1000, and returns true only once the write and the first close both succeed.
	 */
	public static boolean writeToFile(Context c, String fName, String data) {

		boolean written = false;
		OutputStreamWriter outputStreamWriter = null;

		try {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, fName.trim() + ".am1000");

			// Creates the storage root if it is missing before the file is opened.
			root.mkdirs();

			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
			outputStreamWriter.write(data);
			outputStreamWriter.close();

			written = true;

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Exception", "File write failed: " + e.toString());
		} finally {
			// Closed on the error path too; a second close after a good one does nothing.
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return written;
	}
	
	/**
	 * Returns null when the path does not exist or when any read or parse error occurs, such as a
	 * non-numeric field, and an empty list when no line has three fields.
	 */
	public static ArrayList<Cluster> readFromFile(Context context, String filePath) {

		ArrayList<Cluster> ret = null;
		InputStream inputStream = null;

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return ret;
			}
			inputStream = new FileInputStream(file);

			ret = new ArrayList<Cluster>();

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString;

				while ((receiveString = bufferedReader.readLine()) != null) {

					String[] fields = receiveString.split(",");

					// Lines with fewer than three fields, blank ones too, are skipped.
					Log.d("MPB", receiveString);

					if (fields.length >= 3) {
						// Only the first three fields are used; "5,21,3,9" gives Cluster(5, 21, 3)
						// and the fourth field is ignored.
						ret.add(new Cluster(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
					}
				}

				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
			ret = null;
		} catch (Exception e) {
			Log.e("login activity", "Can not read file: " + e.toString());
			ret = null;
		} finally {
			// Closed on the error paths too; a second close after a good one does nothing.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	/**
	 * Same line format as readFromFile, but a non-numeric field throws NumberFormatException to
	 * the caller instead of yielding null.
	 */
	public static ArrayList<Cluster> readFromString(String data) {

		// Accepts both LF and CRLF line ends.
		String lines[] = data.split("\\r?\\n");
		
		ArrayList<Cluster> ret = new ArrayList<Cluster>();

		for (int i = 0; i < lines.length; i++) {

			String[] fields = lines[i].split(",");

			// split drops trailing empty fields, so "1,2," yields two fields and the line is
			// skipped.
			if (fields.length >= 3) {
				ret.add(new Cluster(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
			}
		}

		return ret;
	}
	
	/**
	 * Implemented by callers of exportConfiguration to learn when its dialog has finished.
	 */
	public interface FileUtilsInterface{
		public void onExportDone();
	}
}
