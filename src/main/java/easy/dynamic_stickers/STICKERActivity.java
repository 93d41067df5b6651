package easy.dynamic_stickers;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.KeypadMainActivity;
import easy.freekeyboard.gujaratikeyboard.KeyboardState;
import easy.freekeyboard.gujaratikeyboard.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ui.NetworkUtils;
import app.ui.TokenHelper;

import app.ads.AdConfig;
import app.ads.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.StickerAdapter;

import dialog.LoadingDialog;

import app.prefs.PrefKeys;

import model.StickerItem;

@SuppressLint("NewApi")
public class STICKERActivity extends Activity {

	SharedPreferences sp;
	public AdConfig adConfig;
    public AdManager mInterstitial;
	TextView txtheader, statusText;
	String prefKey, tokenid,fromscreen="none";
	ProgressDialog mProgressDialog;
	File downloadedFile;
	StickerAdapter stickerAdapter;
	GridView gridview;
	ArrayList<StickerItem> items;
	Handler handler = new Handler();
	RequestQueue requestQueue;
	ImageButton backButton;

	static boolean checkNetwork(STICKERActivity sticker) {
		return sticker.isNetworkConnected();
	}

	static boolean unzipFile(STICKERActivity sticker, String path, String zipname) {
		return sticker.Unzip(path, zipname);
	}

	/**
	 * Any category other than "sticker" loads the gif list. It returns "" at once; Volley delivers
	 * the result to the parse methods on the main thread. Errors are ignored, so the status text
	 * stays visible.
	 */
	public String fetchList(String category) {
		StringRequest stringRequest = null;
		if (category.equals("sticker")) {
			stringRequest = new StringRequest("https://cdn.example/files/stiker.json", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					parseStickerList(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
		} else {
			stringRequest = new StringRequest("https://cdn.example/files/gif.json", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					parseGifList(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
		}
		requestQueue = Volley.newRequestQueue(this);
		requestQueue.add(stringRequest);
		return "";
	}

	public void parseGifList(String json) {
		try {
			JSONArray jSONArray = new JSONObject(json).getJSONArray("Gif");
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				// Items already in the gif folder are skipped. Entries are added only while
				// storeType is still "gif", so a response that arrives after a type change adds
				// nothing.
				if (!isDownloaded(jSONObject.getString("Name")) && AppConfig.storeType.equals("gif")) {
					items.add(
							new StickerItem(("https://cdn.example/files/gif/" + jSONObject.getString("thumb")), ("https://cdn.example/files/gif/" + jSONObject.getString("url"))));
				}
			}
			statusText.setVisibility(View.GONE);
			// The adapter is refreshed only when something was added. An empty or fully downloaded
			// list just hides the status text.
			if (items.size() > 0) {
				stickerAdapter.updateItems(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches exact file names in the current store type's folder, creating the folder if it is
	 * missing.
	 */
	public boolean isDownloaded(String name) {
		String stickerFolderPath = null;
		if (AppConfig.storeType.equals("sticker")) {
			stickerFolderPath = AppConfig.stickerPath;
		} else if (AppConfig.storeType.equals("gif")) {
			stickerFolderPath = AppConfig.gifPath;
		}
		File file = new File(stickerFolderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		boolean found = false;
		for (String s : file.list()) {
			if (s.equals(name)) {
				found = true;
			}
		}
		return found;
	}

	public void parseStickerList(String json) {
		try {
			JSONArray jSONArray = new JSONObject(json).getJSONArray("Sticker");
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				if (!isDownloaded(jSONObject.getString("Name")) && AppConfig.storeType.equals("sticker")) {
					items.add(
							new StickerItem(("https://cdn.example/files/sticker/" + jSONObject.getString("thumb")), ("https://cdn.example/files/sticker/" + jSONObject.getString("url"))));
				}
			}
			statusText.setVisibility(View.GONE);
			if (items.size() > 0) {
				stickerAdapter.updateItems(items);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground only queues the Volley request. onPreExecute shows the status text, and the
	 * parse methods hide it.
	 */
	public class FetchListTask extends AsyncTask<Void, Void, String> {

		String category;

		public FetchListTask(String category) {
			tokenid = sp.getString("tokenid", "");
			this.category = category;
		}

		@Override
		protected String doInBackground(Void... voids) {
			fetchList(category);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			statusText.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	@Override
	public void onBackPressed() {
		KeyboardState.mode = 0;
		Intent intent;
		// Both branches open KeypadMainActivity; only the "none" case adds fromddata=other.
		if(fromscreen.equals("none")){
			intent = new Intent(STICKERActivity.this, KeypadMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fromddata", "other");
		}else{
			intent = new Intent(STICKERActivity.this, KeypadMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@SuppressLint({"CommitPrefEdits", "SetTextI18n"})
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_online_sticker);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new LoadingDialog(this).show("Ads Loading Please Wait");
		sp = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit();
		fromscreen="none";
		try {
			// getExtras() is null when the intent carries no extras, and the catch falls back to
			// "none".
			fromscreen = getIntent().getExtras().getString("froms", "none");
		}catch(Exception e){
			fromscreen="none";
		}
		adConfig  = new AdConfig();
		mInterstitial = new AdManager();
		// AdManager.loaded is static, so an ad loaded on another screen is reused. No load is
		// requested while the unit id is "ABC".
		if(!AdManager.loaded){
			mInterstitial.init(STICKERActivity.this,getApplicationContext(), adConfig);
			mInterstitial.updateAdUnitId();
			if(!AdManager.getAdUnitId().equals("ABC")){
				mInterstitial.loadAd(getApplicationContext());
			}
		}
		tokenid = sp.getString("tokenid", "");
		if (tokenid.equals("")) {
			TokenHelper.requestToken(getApplicationContext(), 1);
		}

		backButton = findViewById(R.id.button1_online);
		gridview = findViewById(R.id.gvonlinestk);
		statusText = findViewById(R.id.textView1);
		txtheader = findViewById(R.id.textHeader);
		if (AppConfig.storeType.equals("sticker")) {
			txtheader.setText("Sticker Store");
			prefKey = "stknm";
		} else if (AppConfig.storeType.equals("gif")) {
			prefKey = "gifnm";
			txtheader.setText("Gif Store");
		}
		items = new ArrayList<>();
		stickerAdapter = new StickerAdapter(getApplicationContext(), items);
		gridview.setAdapter(stickerAdapter);

		if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == false) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("Please Connect to Internet");
		} else {
			// From SDK 11 on, the thread pool lets the fetch start without waiting behind other
			// AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new FetchListTask(AppConfig.storeType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new FetchListTask(AppConfig.storeType).execute();
			}
		}


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onBackPressed();
			}
		});


		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StickerItem item = (StickerItem) parent.getItemAtPosition(position);
				// item.url is downloaded as the file and item.thumb as the zip archive.
				if (checkNetwork(STICKERActivity.this)) {
					String srcUrl = item.url;
					String zipUrl = item.thumb;
					new DownloadTask(srcUrl, zipUrl, position).execute();
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection Found", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Only checks that an active network exists, not that it is connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null;
	}


	public class PostDownloadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			String type = "";
			if (AppConfig.storeType.equals("sticker")) {
				type = "sticker";
			} else if (AppConfig.storeType.equals("gif")) {
				type = "gif";
			} else {
				return null;
			}
			// Records the downloaded file name without its last extension, e.g. "a.b.png" gives
			// "a.b". Download types other than sticker or gif record nothing. downloadedFile is the
			// activity field set by the most recent DownloadTask.
			AppConfig.addDownloaded(
					downloadedFile.getName().substring(0, downloadedFile.getName().lastIndexOf(".")).trim(),
					type);
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				Toast.makeText(getApplicationContext(), "Download Completed", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
			super.onPostExecute(voids);

		}
	}

	public class DownloadTask extends AsyncTask<Void, String, Boolean> {
		int position;
		String stkname;
		String srcpath, desPath, unzipPath, zipurl;
		File zipfile;
		boolean isCancelled = false;

		public DownloadTask(String srcUrl, String zipUrl, int position) {
			this.position = position;
			srcpath = srcUrl;
			zipurl = zipUrl;
			if (AppConfig.storeType.equals("sticker")) {
				desPath = AppConfig.stickerPath;
				unzipPath = AppConfig.stickerIconPath;
			} else if (AppConfig.storeType.equals("gif")) {
				desPath = AppConfig.gifPath;
				unzipPath = AppConfig.gifIconPath;
			} else {
				return;
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				URL url = new URL(srcpath);
				File file = new File(srcpath);
				File iconDir = new File(unzipPath);
				if (!iconDir.exists()) {
					iconDir.mkdirs();
				}
				// stkname is the last segment of the source URL up to its first dot, e.g.
				// ".../sticker/cats.v2.png" gives "cats".
				stkname = file.getName().substring(0, file.getName().indexOf("."));

				try (InputStream localInputStream = new BufferedInputStream(url.openStream());
						OutputStream localOutputStream = new BufferedOutputStream(new FileOutputStream(iconDir + "/" + file.getName()))) {
					int n = 0;

					while ((n = localInputStream.read()) != -1) {
						localOutputStream.write(n);
					}
				}
				downloadedFile = new File(iconDir + "/" + file.getName());

				// The zip URL without its final extension. Its last segment plus ".zip" names the
				// local archive, e.g. ".../sticker/cats_t.png" becomes "cats_t.zip" in desPath.
				String zipBase = zipurl.substring(0, zipurl.lastIndexOf('.'));

				URL archiveUrl = new URL(zipurl);
				URLConnection connection = archiveUrl.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				int fileLength = connection.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);

				// download the file
				try (InputStream inputStream = new BufferedInputStream(archiveUrl.openStream())) {
					File zipDir = new File(desPath);
					if (!zipDir.exists()) {
						zipDir.mkdirs();
					}

					File zipBaseFile = new File(zipBase);
					zipfile = new File(zipDir, zipBaseFile.getName() + ".zip");
					try (OutputStream output = new FileOutputStream(zipfile)) {
						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while ((count = inputStream.read(data)) != -1) {
							// Progress is total * 100 / fileLength, e.g. 512 of 2048 bytes publishes "25". None is
							// published when the server sends no length.
							total += count;
							// publishing the progress....
							if (fileLength > 0) {
								publishProgress("" + (int) ((total * 100) / fileLength));
							}
							// writing data to file
							output.write(data, 0, count);
						}

						// flushing output
						output.flush();
					}
				}
				// Extraction runs only if onCancelled has not fired. The zip is deleted after
				// Unzip whatever it returns, and a failed Unzip fails the download.
				if (!isCancelled) {
					File zipBaseFile = new File(zipBase);
					boolean unzipped = unzipFile(STICKERActivity.this, desPath + "/", zipBaseFile.getName() + ".zip");
					zipfile.delete();
					if (!unzipped) {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}

			return true;

		}

		/**
		 * Runs on the main thread. A failed download closes the dialog and keeps its tile.
		 * Otherwise, unless cancelled, it removes the tile at position. When
		 * randomIndex(1) is 0 and an interstitial is loaded, the ad is shown first and
		 * PostDownloadTask waits until the ad is dismissed or fails to show. Every other path
		 * starts PostDownloadTask at once.
		 */
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			try {
				if (!isCancelled && !success) {
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Download Failed", Toast.LENGTH_LONG).show();
				} else if (!isCancelled) {
					// Only a finished download appends its name to the list stored under prefKey,
					// which onCreate sets only for the sticker and gif store types.
					String json_data = sp.getString(prefKey, "[]");
					Gson gs = new Gson();
					String[] arr = gs.fromJson(json_data, String[].class);
					ArrayList list = new ArrayList(Arrays.asList(arr));
					list.add(stkname);
					String json_data1 = gs.toJson(list.toArray(new String[list.size()]));
					sp.edit().putString(prefKey, json_data1).apply();
					stickerAdapter.removeItem(position);
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
					int res = adConfig.randomIndex(1);
					if(res == 0) {
						if(mInterstitial.interstitialAd!=null && mInterstitial.loaded){
							try {
								mInterstitial.interstitialAd.show(STICKERActivity.this);
								mInterstitial.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
										super.onAdFailedToShowFullScreenContent(adError);
										// loaded is cleared so the next download does not reuse an
										// ad that has already been shown.
										mInterstitial.loaded = false;
										new PostDownloadTask().execute();
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										super.onAdDismissedFullScreenContent();
										mInterstitial.loaded = false;
										new PostDownloadTask().execute();
										// A new ad is requested only after dismissal, not after a
										// failed show.
										mInterstitial.loadAd(getApplicationContext());
									}
								});
							}catch (Exception e){
								new PostDownloadTask().execute();
							}
						}else {
							new PostDownloadTask().execute();
						}
					} else {
						new PostDownloadTask().execute();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onCancelled() {
			try {
				if (downloadedFile != null) {
					if (downloadedFile.exists()) {
						downloadedFile.delete();
					}
				}
				if (zipfile != null) {
					if (zipfile.exists()) {
						zipfile.delete();
					}
				}
			} catch (Exception e) {
			}
			isCancelled = true;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			isCancelled = false;
			mProgressDialog = new ProgressDialog(STICKERActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("Downloading file..");
			mProgressDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user; it closes in onPostExecute or
			// PostDownloadTask.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			mProgressDialog.show();

			super.onPreExecute();
		}

	}

	/**
	 * path must end with a separator because entry names are appended to it directly; DownloadTask
	 * passes desPath + "/". An IOException returns false and leaves any entries already written in
	 * place.
	 */
	private boolean Unzip(String path, String zipName) {
		try (FileInputStream inputStream = new FileInputStream(path + zipName);
				ZipInputStream z = new ZipInputStream(new BufferedInputStream(inputStream))) {
			ZipEntry zipEntry = null;
			while ((zipEntry = z.getNextEntry()) != null) {
				String filename = zipEntry.getName();
				File target = new File(path + filename);
				try {
					// An entry that resolves outside path is logged and skipped, and the loop goes
					// on with the next entry instead of stopping.
					checkZipPath(target, path);
				} catch (Exception e) {
					e.printStackTrace();
					z.closeEntry();
					continue;
				}
				// Directory entries only create the folder. The parent check below also covers
				// archives that list files without their directory entries.
				if (zipEntry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parentDir = target.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				try (FileOutputStream outputStream = new FileOutputStream(target)) {
					// buffer for read and write data to file
					byte[] buffer = new byte[1024];
					int read = 0;
					while ((read = z.read(buffer)) != -1) {
						outputStream.write(buffer, 0, read);
					}
				}
				z.closeEntry();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}


	/**
	 * Both paths are made canonical so "..", "." and symlinks are resolved before comparing. An
	 * entry passes only if it is the output directory itself or lies under it. Adding the
	 * separator stops a sibling such as "/stickers2/a" from matching "/stickers". It throws rather
	 * than returning false so the caller's catch can skip just that entry.
	 */
	private static void checkZipPath(File f, String outputDir) throws Exception {
		String CANONICAL_OUTPUT_DIR_PATH = new File(outputDir).getCanonicalPath();
		String canonicalPath = f.getCanonicalPath();
		if (!canonicalPath.equals(CANONICAL_OUTPUT_DIR_PATH)
				&& !canonicalPath.startsWith(CANONICAL_OUTPUT_DIR_PATH + File.separator)) {
			throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
