/*
 * Shows the channels as a grid and lets the user assign each one to an antenna, editing the
 * BeanChannel list held in the shared static AMAplication.mAutoListChannels. onCreateView inflates
 * the layout for the device type, optionally imports a file given in the arguments, builds a
 * default list when none exists, and attaches an adapter that reads that list and mCurrentAntenna
 * to draw each cell. Presses on the antenna image call onAntenaButtonPressed, which switches
 * mCurrentAntenna, and grid taps assign or free channels for that antenna. Export writes the list
 * as Gson JSON to external storage, import reads a matching file back into the shared list, and
 * the next button posts a ChangePageEvent on EventBus.
 */
package com.lanvatec.am1000.cluster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.AMAplication.DeviceType;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ChangePageEvent;
import com.lanvatec.am1000.events.ChangePageEvent.ChangePageType;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.Preference;
import com.lanvatec.am1000.utils.ViewAnimator;
import com.lanvatec.am1000.utils.WindowsSize;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FragmentAutoCluster extends Fragment implements ClusterAutoclusterImage.InterfaceClusterContainerImage, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Zero stored as a channel's cluster means it has none; onItemClick and removeAllChannels
	 * write it whenever they free a channel.
	 */
	private static final int NO_CLUSTER = 0;
	/**
	 * Zero stored as a channel's antenna means the channel is free; onItemClick only gives the
	 * current antenna to channels holding this value.
	 */
	private static final int NO_ANTENNA = 0;

	/**
	 * Export appends "." plus one of these suffixes to the typed name, and import lists files
	 * whose names contain it, so files from one device type are not offered on the other.
	 */
	public static final String AUTO_FORMAT_AM1000 = "am1000a";
	public static final String AUTO_FORMAT_AM3100 = "am3100a";

	/**
	 * Set by both import methods to the file being read; nothing in this class reads it back.
	 */
	private File file;
	/**
	 * Antenna being edited, starting at ANTENA_1; the adapter and onItemClick read it, so changing
	 * it needs a grid redraw.
	 */
	private int mCurrentAntenna = EngelProParams.ANTENA_1;
	private GridView mGrv;
	private ClusterAutoclusterImage mClusterContainer;
	private AdapterGrvCluster mAdapter;

	private Button mButExport;
	private Button mButImport;
	private Button mButTrash;
	private Button mNextBtn;

	/**
	 * The flag and path go into the arguments Bundle, so they survive fragment recreation;
	 * onCreateView reads them under the same keys.
	 */
	public static FragmentAutoCluster newInstance(boolean isFromFile, String pathFile) {
		Bundle args = new Bundle();
		FragmentAutoCluster mFAutClust = new FragmentAutoCluster();
		args.putBoolean("isFromFile", isFromFile);
		args.putString("pathFile", pathFile);
		mFAutClust.setArguments(args);
		return mFAutClust;
	}

	public FragmentAutoCluster() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Both layouts must hold the same view ids, because the lookups below do not depend on the
		// device type.
		if (AMAplication.deviceType == DeviceType.AM1000) {
			v = inflater.inflate(R.layout.view_fragment_autocluster, container, false);
		} else if (AMAplication.deviceType == DeviceType.AM3100) {
			v = inflater.inflate(R.layout.view_fragment_autocluster3100, container, false);
		}
		/* Se inicializan los componentes de la vista. */
		mClusterContainer = (ClusterAutoclusterImage) v
				.findViewById(R.id.w_view_fragment_autocluster_imv_container);
		// Registers this fragment so antenna presses on the image reach onAntenaButtonPressed.
		mClusterContainer.setOnPressedButtonListener(this);
		mButExport = (Button) v.findViewById(R.id.w_view_fragment_autocluster_exportbtn);
		mButImport = (Button) v.findViewById(R.id.w_view_fragment_autocluster_importbtn);
		mButTrash = (Button) v.findViewById(R.id.w_view_fragment_autocluster_trashbtn);
		mNextBtn = (Button) v.findViewById(R.id.w_fragment_autocluster_next_btn);
		mButTrash.setOnClickListener(this);
		mButExport.setOnClickListener(this);
		mButImport.setOnClickListener(this);
		// The import runs before the null check below, so a file that is read successfully becomes
		// the list and the default list is not built.
		if(getArguments().getBoolean("isFromFile")) {
			String pathFile = getArguments().getString("pathFile");
			importData(pathFile);
		}
		// The list is only created when it is still null, also after a file that could not be
		// read. A list that already exists, imported or edited, survives when the view is recreated.
		if (AMAplication.mAutoListChannels == null) {
			initGrvItems();
		} 
		/* Se inicializan las variables para el Abapter y el GridView. */
		mGrv = (GridView) v.findViewById(R.id.w_view_fragment_autocluster_grv);
		// The adapter has no copy of its own and reads the static list on every call, so replacing
		// that list only needs notifyDataSetChanged.
		mAdapter = new AdapterGrvCluster(getActivity());
		mGrv.setAdapter(mAdapter);
		mGrv.setOnItemClickListener(this);
		Point wSize = WindowsSize.getWindowsSize(getActivity());
		ViewGroup.LayoutParams params = mGrv.getLayoutParams();
		// The grid and the image both take 80% of the window width, for example 864 px on a 1080
		// px wide screen.
		params.width = (int) (wSize.x * .8);
		mGrv.setLayoutParams(params);
		params = mClusterContainer.getLayoutParams();
		params.width = (int) (wSize.x * .8);
		mClusterContainer.setLayoutParams(params);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The "showHand" preference, false when unset, is passed to ViewAnimator for this view.
		ViewAnimator.animate(view, getActivity(),
				Preference.readBoolean(getActivity(), "showHand", false));
	}
	

	@Override
	public void onAntenaButtonPressed(int antenna) {
		// Antenna 3 is only taken on AM3100. Any other value keeps the current antenna, but the
		// grid is still redrawn.
		if (antenna == EngelProParams.ANTENA_1) {
			if (AMAplication.deviceType == DeviceType.AM1000) {
				mClusterContainer.setImageResource(R.drawable.img_autocluster_antena1);
			} else if (AMAplication.deviceType == DeviceType.AM3100) {
				mClusterContainer.setImageResource(R.drawable.img_autocluster3100_antena1);
			}
			mCurrentAntenna = EngelProParams.ANTENA_1;
		} else if (antenna == EngelProParams.ANTENA_2) {
			if (AMAplication.deviceType == DeviceType.AM1000) {
				mClusterContainer.setImageResource(R.drawable.img_autocluster_antena2);
			} else if (AMAplication.deviceType == DeviceType.AM3100) {
				mClusterContainer.setImageResource(R.drawable.img_autocluster3100_antena2);
			}
			mCurrentAntenna = EngelProParams.ANTENA_2;
		} else if (AMAplication.deviceType == DeviceType.AM3100 && antenna == EngelProParams.ANTENA_3) {
			mClusterContainer.setImageResource(R.drawable.img_autocluster3100_antena3);
			mCurrentAntenna = EngelProParams.ANTENA_3;
		}

		// Every cell is redrawn because the adapter picks its background and colours from
		// mCurrentAntenna.
		mAdapter.notifyDataSetChanged();
		mGrv.requestFocus();
	}

	/**
	 * Both ends are inclusive, so a list built here holds MAX_CHANNEL - MIN_CHANNEL + 1 channels
	 * in ascending order, and grid position i holds channel MIN_CHANNEL + i.
	 */
	private void initGrvItems() {
		AMAplication.mAutoListChannels = new ArrayList<BeanChannel>();

		for (int i = EngelProParams.MIN_CHANNEL; i <= EngelProParams.MAX_CHANNEL; i++) {
			AMAplication.mAutoListChannels.add(new BeanChannel(i));
		}
	}

	/**
	 * The tap toggles ownership: a free channel takes the current antenna, and a channel of the
	 * current antenna is freed with its cluster cleared. A channel held by another antenna is left
	 * alone; for example, with ANTENA_2 current, a tap on an ANTENA_1 channel matches neither
	 * branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* Obtengo el bean segun la posicion del grid */
		BeanChannel mChannel = AMAplication.mAutoListChannels.get(position);

		/* Si el bean esta sin asignar antena entonces aplico la antena que el usuario escogio */
		if (mChannel.getAntenna() == NO_ANTENNA) {
			mChannel.setAntenna(mCurrentAntenna);
			view.setActivated(true);
		} else if (mChannel.getAntenna() == mCurrentAntenna) {
			mChannel.setAntenna(NO_ANTENNA);
			mChannel.setCluster(NO_CLUSTER);
			view.setActivated(false);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only channels of the current antenna lose their antenna, but the cluster is cleared on every
	 * channel, including those held by other antennas.
	 */
	public void removeAllChannels() {
		for (BeanChannel b : AMAplication.mAutoListChannels) {
			if(b.getAntenna() == mCurrentAntenna){
				b.setAntenna(NO_ANTENNA);
			}
			b.setCluster(NO_CLUSTER);
		}
		mAdapter.notifyDataSetChanged();
	}

	
	/******************************************************************************************************
	 * Adaptador para el grdiView
	 * 
	 */
	public class AdapterGrvCluster extends BaseAdapter {

		private Context mContext;

		/**
		 * The adapter is an inner class so that getView can read mCurrentAntenna and the
		 * fragment's resources directly.
		 */
		public AdapterGrvCluster(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return AMAplication.mAutoListChannels.size();
		}

		@Override
		public Object getItem(int position) {
			return AMAplication.mAutoListChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0, so callers must identify cells by position, as onItemClick
			// does.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new cell stores its ViewHolder in the view tag; a recycled cell returns it, which
			// avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cluster_grid,
						parent, false);
				viewHolder = new ViewHolder();

				viewHolder.mTevHolder = (AutofitTextView) convertView
						.findViewById(R.id.w_item_clustergrid_tev);
				viewHolder.mImvHolder = (ImageView) convertView
						.findViewById(R.id.w_item_clustergrid_imv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mTevHolder.setText(AMAplication.mAutoListChannels.get(position).getValue()
					+ "");

			BeanChannel mChannel = AMAplication.mAutoListChannels.get(position);

			// Si el default es la antena 1
			if (mCurrentAntenna == EngelProParams.ANTENA_1) {
				viewHolder.mTevHolder
						.setTextColor(getResources().getColor(
								R.color.selector_color_text_autocluster_item_antena1));
				if (mChannel.getAntenna() == EngelProParams.ANTENA_2 || mChannel.getAntenna() == EngelProParams.ANTENA_3) {
					// The background is set on each of these paths because a recycled cell would
					// otherwise keep the look of the channel it showed before.
					viewHolder.mImvHolder
							.setBackgroundResource(R.drawable.img_autocluster_antena1_channel_no_selectable);
					viewHolder.mTevHolder
							.setTextColor(getResources().getColor(R.color.color_white_soft_barchart));
				} else {
					if (mChannel.getAntenna() == EngelProParams.ANTENA_1) {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena1_grvitem);
						viewHolder.mImvHolder.setActivated(true);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_purple_soft_barchart));
					} else {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena1_grvitem);
						viewHolder.mImvHolder.setActivated(false);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_white_soft_barchart));
					}
				}
			} else if (mCurrentAntenna == EngelProParams.ANTENA_2) {
				viewHolder.mTevHolder
						.setTextColor(getResources().getColor(
								R.color.selector_color_text_autocluster_item_antena2));

				if (mChannel.getAntenna() == EngelProParams.ANTENA_1 || mChannel.getAntenna() == EngelProParams.ANTENA_3) {
					viewHolder.mImvHolder
							.setBackgroundResource(R.drawable.img_autocluster_antena2_channel_no_selectable);
					viewHolder.mTevHolder
							.setTextColor(getResources().getColor(R.color.color_white_soft_barchart));
				} else {
					if (mChannel.getAntenna() == EngelProParams.ANTENA_2) {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena2_grvitem);
						viewHolder.mImvHolder.setActivated(true);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_magenta_soft_barchart));
					} else {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena2_grvitem);
						viewHolder.mImvHolder.setActivated(false);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_white_soft_barchart));
					}
				}
			} else if (mCurrentAntenna == EngelProParams.ANTENA_3) {
				if (mChannel.getAntenna() == EngelProParams.ANTENA_1 || mChannel.getAntenna() == EngelProParams.ANTENA_2) {
					viewHolder.mImvHolder
							.setBackgroundResource(R.drawable.img_autocluster_antena3_channel_no_selectable);
					viewHolder.mTevHolder
							.setTextColor(getResources().getColor(R.color.color_white_soft_barchart));
				} else {
					if (mChannel.getAntenna() == EngelProParams.ANTENA_3) {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena3_grvitem);
						viewHolder.mImvHolder.setActivated(true);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_antena3_uhfsplit));
					} else {
						viewHolder.mImvHolder
								.setBackgroundResource(R.drawable.selector_autocluster_antena3_grvitem);
						viewHolder.mImvHolder.setActivated(false);
						viewHolder.mTevHolder
								.setTextColor(getResources().getColor(
										R.color.color_white_soft_barchart));
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			AutofitTextView mTevHolder;
			ImageView mImvHolder;
		}
	}

	/**
	 * Guarda el auto en un archivo del almacenamiento externo
	 */
	public void exportData() {
		// The typed text becomes the file name, without the extension, which is appended on
		// export.
		final EditText edt = new EditText(getActivity());
		edt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// One object per dialog; only its channel list is filled, just before serialising.
		final ExportObject exportObject = new ExportObject();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.export_dialog_title)
				.setView(edt)
				.setMessage(getActivity().getString(R.string.txt_saved_data_message))
				.setPositiveButton(R.string.short_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// An empty name shows the "not saved" toast and writes nothing.
						if (edt.getText().toString().isEmpty()) {
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.txt_data_no_saved),
									Toast.LENGTH_SHORT).show();

						} else {
							String fileName = edt.getText().toString();
							FileOutputStream fos = null;
							// The shared list is set at the moment OK is pressed, so edits made
							// while the dialog was open are included.
							exportObject.setChannelList(AMAplication.mAutoListChannels);

							Gson gson = new Gson();
							String result = gson.toJson(exportObject);

							Log.i("RBM", result);
							try {
								// The path is the external storage root, "/", the name, "." and
								// the suffix, for example "stage" on AM1000 gives
								// ".../stage.am1000a"; FileOutputStream replaces an existing file
								// with that name.
								fos = new FileOutputStream(
										new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName
												+ "." + (AMAplication.deviceType == DeviceType.AM1000 ? AUTO_FORMAT_AM1000
														: AUTO_FORMAT_AM3100)));

								fos.write(result.getBytes());

								Toast.makeText(getActivity(), R.string.export_result,
										Toast.LENGTH_SHORT).show();

							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), getActivity().getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();

							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), getActivity().getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();

							} finally {
								// The stream is closed on success and on every caught error; an
								// error from close itself is only logged.
								if (fos != null) {
									try {
										fos.close();

									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
		builder.setNegativeButton(R.string.short_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel closes the dialog without touching the list or storage.
				dialog.cancel();
			}
		});

		builder.show();

	}

	public void importData() {
		final List<String> list = new ArrayList<String>();
		final String mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(mStoragePath);
		File[] files = dir.listFiles();
		// files is null when the storage cannot be read; the "no file" entry is shown then.
		for (int i = 0; files != null && i < files.length; i++) {
			// The test uses contains, so a name with the suffix anywhere, such as "x.am1000a.bak",
			// is listed as well.
			if (files[i].getName().contains(AMAplication.deviceType == DeviceType.AM1000 ? AUTO_FORMAT_AM1000 : AUTO_FORMAT_AM3100))
				list.add(files[i].getName());
		}
		// With no matching file the dialog shows one text entry instead; choosing it opens a path
		// made from that text, which throws FileNotFoundException, and the list stays as it was.
		if (list.size() == 0)
			list.add(getResources().getString(R.string.no_file_to_import));
		final CharSequence[] listItems = list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.import_dialog_title);
		builder.setItems(listItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The chosen entry is joined to the same storage root that was scanned.
				file = new File(mStoragePath + "/" + listItems[which].toString());

				StringBuffer strContent = new StringBuffer("");
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);

					int ch;
					// Each byte becomes one char, so the JSON comes back unchanged when all its
					// characters are single-byte.
					while ((ch = fis.read()) != -1)
						strContent.append((char) ch);

					String json = strContent.toString();

					Gson gson = new Gson();
					ExportObject importObject = gson.fromJson(json, ExportObject.class);
					// Gson returns null for empty input; throwing here routes that case into the
					// JsonParseException catch below.
					if (importObject == null)
						throw new JsonParseException("empty file");

					// After a read or parse error the old list stays in place, because this
					// assignment is skipped.
					AMAplication.mAutoListChannels = importObject.getChannelList();

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} catch (JsonParseException e) {
					e.printStackTrace();

				} finally {
					if (fis != null)
						try {
							fis.close();

						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				// The grid is redrawn whether or not the import worked, showing the list that is
				// now in place.
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
		builder.show();
	}
	
	/**********************************************************
	 * Importar desde archivo
	 * @param path ruta del archivo a importar
	 */
	public void importData(String path) {

		file = new File(path);

		StringBuffer strContent = new StringBuffer("");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);

			int ch;
			while ((ch = fis.read()) != -1)
				strContent.append((char) ch);

			String json = strContent.toString();

			Gson gson = new Gson();
			ExportObject importObject = gson.fromJson(json, ExportObject.class);
			if (importObject == null)
				throw new JsonParseException("empty file");

			AMAplication.mAutoListChannels = importObject.getChannelList();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (JsonParseException e) {
			e.printStackTrace();

		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * The fields are joined with no padding and no separator except the dot before the hour, so
	 * times can collide: day 1 of month 12 and day 11 of month 2 both start with "112".
	 */
	public String getCurrentDateAndTime() {
		Calendar c = Calendar.getInstance();
		/* Turn Day,Month,Year to String */
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, so adding 1 gives the usual 1 to 12.
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String hourPart = "." + c.get(Calendar.HOUR_OF_DAY);
		return "" + day + month + year + hourPart + c.get(Calendar.MINUTE)
				+ c.get(Calendar.SECOND);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id is compared with each button's id in turn; an id that matches none
		// does nothing.
		int id = v.getId();
		if (id == mButTrash.getId()) {
			// Only the current antenna's channels are freed; see removeAllChannels.
			removeAllChannels();
		} else if (id == mButExport.getId()) {
			exportData();
		} else if (id == mButImport.getId()) {
			importData();
		} else if (id == mNextBtn.getId()) {
			// The event only names the ADD page change, and the subscribers on the default bus
			// decide what follows.
			EventBus.getDefault().post(new ChangePageEvent(ChangePageType.ADD));
		}
	}

}
