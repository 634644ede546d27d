/*
 * Shows one app or game entry: the title and HTML body passed in the launching Intent, with remote
 * images, plus buttons to install, like or share. On open it starts ContentLoader to render the
 * HTML off the main thread and pings a view-count URL. The install button's action depends on
 * AccountUtil.channel_code: it either hands the link to a viewer or, for channel 2, downloads the
 * APK with DownloadFileAsync and then launches the package installer. DownloadFileAsync names the
 * saved file from the app_name derived in onCreate.
 */
package zaltenix.net3g.hd.app.tabgiaitri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mbn.util.AccountUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zaltenix.net3g.hd.app.screen.R;

public class DetailGiaiTri extends Activity {
	String content;
	TextView tv_content;
	String url_download = "";
	String app_name = "";
	String title = "";

	File rootDir = Environment.getExternalStorageDirectory();
	private Spanned spannedValue;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialogDownload;
	public static final String LOG_TAG = "FileDownloader by mr Sample";
	public String strSource = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detailgiaitri);
		TextView tv_apptitle = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		url_download = intent.getStringExtra("urldownload");
		if (url_download != null && url_download.endsWith(".apk")) {
			String strp[] = url_download.split("/");
			if (strp != null && strp.length > 0) {
				String strFileNameApk = strp[strp.length - 1];
				System.out.println("strFileNameApk: " + strFileNameApk);
				if (strFileNameApk != null && strFileNameApk.endsWith(".apk")) {
					app_name = strFileNameApk.substring(0,
							strFileNameApk.length() - 4);
				}
			}
		}

		final String idevent = intent.getStringExtra("idevent");
		title = intent.getStringExtra("title");
		tv_apptitle.setText(title);
		new ContentLoader().execute();
		final String urlupdateview = "http://api.example:8666/mXS_Web/mbn/udappgame?type=1&appgameid="
				+ idevent;
		final String urlupdatelike = "http://api.example:8666/mXS_Web/mbn/udappgame?type=2&appgameid="
				+ idevent;
		final String urlupdatedownload = "http://api.example:8666/mXS_Web/mbn/udappgame?type=0&appgameid="
				+ idevent;
		// The view-count request runs on a plain background thread so the UI is not held up;
		// nothing reads its result.
		new Thread() {
			public void run() {
				AccountUtil.runUrl(DetailGiaiTri.this, urlupdateview);
			}
		}.start();
		Button bt_install = (Button) findViewById(R.id.bt_install);
		if ("0".equals(AccountUtil.channel_code)) {
			bt_install.setText("Tải về");
		} else if ("1".equals(AccountUtil.channel_code)) {
			bt_install.setText("Tải về");
		} else {
			bt_install.setText("Cài đặt");
		}
		bt_install.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if ("0".equals(AccountUtil.channel_code)) {
					if (url_download != null && !"".equals(url_download)) {
						Uri uri = Uri.parse(url_download);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				} else if ("1".equals(AccountUtil.channel_code)) {
					if (url_download != null && !"".equals(url_download)) {
						Uri uri = Uri.parse(url_download);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				} else if ("2".equals(AccountUtil.channel_code)) {
					// Channel 2 downloads only links starting with http and ending in .apk. It
					// creates the target folder first so the FileOutputStream in DownloadFileAsync
					// can open its file. The download-count ping runs in parallel and does not
					// wait for the download to succeed.
					if (url_download != null && url_download.startsWith("http")
							&& url_download.endsWith(".apk")) {
						checkAndCreateDirectory("/gametaive");
						new DownloadFileAsync().execute(url_download);
						new Thread() {
							public void run() {
								AccountUtil.runUrl(DetailGiaiTri.this,
										urlupdatedownload);
							}
						}.start();
					}
				}
			}
		});

		Button bt_like = (Button) findViewById(R.id.bt_like);
		bt_like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new Thread() {
					public void run() {
						AccountUtil.runUrl(DetailGiaiTri.this, urlupdatelike);
					}
				}.start();
			}
		});
		Button bt_share = (Button) findViewById(R.id.bt_share);
		bt_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

	}

	/**
	 * The progress dialog shown in onPreExecute is dismissed only in onPostExecute.
	 */
	class ContentLoader extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;

		public ContentLoader() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(DetailGiaiTri.this);
			mProgressDialog.setMessage("Đang tải...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Html.fromHtml calls the getImageHTML getter for each img tag, and that getter
			// downloads synchronously, so this must stay in doInBackground; spannedValue carries
			// the result to onPostExecute.
			spannedValue = Html.fromHtml(content, getImageHTML(), null);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			tv_content.setText(spannedValue);
			mProgressDialog.dismiss();

		}

	}

	/**
	 * Returns a getter that downloads each image source and sizes it to its intrinsic width and
	 * height. Any failure, such as a bad URL or unreadable stream, is logged and yields null for
	 * that image.
	 */
	public Html.ImageGetter getImageHTML() {
		return new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					URL url = new URL(source);
					InputStream in = url.openStream();
					drawable = Drawable.createFromStream(in, "src name");
					in.close();

					if (null != drawable) {
						drawable
								.setBounds(0, 0, drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
					}
				} catch (Exception e) {
					Log.v("IOException", e.toString());
				}
				return drawable;
			}
		};
	}

	/**
	 * dirName is appended directly to the external storage root path, so it must start with a
	 * slash, as /gametaive does.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(rootDir + dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Downloads the APK to /gametaive/<app_name>.apk with a horizontal 0 to 100 progress dialog,
	 * then asks the system to open it as a package archive. It returns null on success or the
	 * exception text on failure, and onPostExecute uses that to pick the toast.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialogDownload = new ProgressDialog(DetailGiaiTri.this);
			mProgressDialogDownload
					.setMessage("Đang tải về thư mục /gametaive trong máy bạn...");
			mProgressDialogDownload.setIndeterminate(false);
			mProgressDialogDownload.setMax(100);
			mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialogDownload.setCancelable(false);
			mProgressDialogDownload.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				// Reads the url_download field rather than the execute argument; the click handler
				// passes that same value.
				URL u = new URL(url_download);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				int lenghtOfFile = c.getContentLength();

				FileOutputStream f = new FileOutputStream(new File(rootDir
						+ "/gametaive/", app_name + ".apk"));

				InputStream in = c.getInputStream();

				byte[] buffer = new byte[1024];
				long total = 0;

				while ((count = in.read(buffer)) > 0) {
					total += count;
					// Percent is total*100/length in long arithmetic, e.g. 1024 of 2048 bytes
					// gives 50. With no positive Content-Length, no progress is published and the
					// bar stays at 0.
					if (lenghtOfFile > 0)
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
					f.write(buffer, 0, count);
				}
				// Close the output file and the download
				f.close();
				in.close();
				// start to install the downloaded application
				String urlfile = rootDir + "/gametaive/";
				String filename = app_name + ".apk";
				System.out.println("urlfile: " + urlfile);
				System.out.println("filename: " + filename);
				// The installer is started from the application context, which requires
				// FLAG_ACTIVITY_NEW_TASK; this runs on the background thread before the dialog is
				// dismissed.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(urlfile, filename)),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			System.out.println("zzzz: " + progress[0]);
			// Values arrive as decimal strings from publishProgress and are parsed back to int.
			mProgressDialogDownload.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String error) {
			// close the dialog after the download finished or failed
			Toast.makeText(
					getApplicationContext(),
					error == null ? "Bạn đã tải " + title
							+ " thành công. Chuẩn bị cài đặt...." : "Tải " + title + " không thành công.",
					Toast.LENGTH_LONG).show();
			if (mProgressDialogDownload != null)
				mProgressDialogDownload.dismiss();

		}
	}

}
