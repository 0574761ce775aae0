/*
 * Runs an image search off the UI thread, picks one of the returned image links at random,
 * downloads it as a bitmap and shows it in the given ImageView. onPreExecute opens a progress
 * dialog, and doInBackground calls read to fetch the XML reply and parseUrl to collect every link
 * from it. downloadImage then decodes the chosen link, and onPostExecute sets the image, keeps it
 * for getBitmap and closes the dialog. getBitmap returns null until onPostExecute has run with a
 * non-null bitmap.
 */
package demo.galmoori.wallpapereditor.naverimagedownloader;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import demo.galmoori.wallpapereditor.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NaverImageDownloaderAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

	private ProgressDialog progress;
	private String query;
	private ImageView wallpaper;
	private Bitmap result;
	/**
	 * Non-greedy, so each link element is matched on its own; group 1 is the text between the
	 * tags.
	 */
	private Pattern pattern = Pattern.compile("<link>(.+?)</link>");
	
	public NaverImageDownloaderAsyncTask(ImageView wallpaper,  String query) {
		this.wallpaper = wallpaper;
		this.query = query;
		
	}

	@Override
	protected void onPreExecute() {
		// ProgressDialog.show already displays the dialog; the query is used as its title.
		progress = ProgressDialog.show(wallpaper.getContext(), query, "Downloading...");
		progress.show();
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;

		// read gives null after any exception and an empty list when the reply has no body; either
		// of these, or a single link, leaves bitmap null.
		ArrayList<String> urlList = read(query);
		
		
		
		// the first link is skipped; a random one of the rest is picked
		if(urlList != null && urlList.size() > 1){
			int start = 1;
			int end = urlList.size() - 1;
			
	        // With 5 links, end is 4 and range is 4; nextDouble is in [0,1), so fraction is in
	        // [0,4) and randomInt is 1 to 4, never index 0 or past the end.
	        double range = (end - start) + 1;         
	        double fraction = (range * new Random().nextDouble());
	        int randomInt =  (int) (fraction + start);     
	        
			bitmap = downloadImage(urlList.get(randomInt));
		}		
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(result != null){
			wallpaper.setImageBitmap(result);		
			setBitmap(result);		
		}
		// Dismissed on every path, including when no image was found.
		progress.dismiss();
	}
	
	private void setBitmap(Bitmap result) {
		this.result = result;
	}
	
	public Bitmap getBitmap(){
		return result;
	}
	
		public ArrayList<String> read(String searchQuery) 
			{
		HttpClient client = new DefaultHttpClient();
		try {
			
			client.getParams().setParameter( "http.protocol.expect-continue", false );
			// Connect and socket timeouts are both 5000 ms.
			client.getParams().setParameter( "http.connection.timeout", 5000 );
			client.getParams().setParameter( "http.socket.timeout", 5000 );
			
			String requestUrl = "";
			Random randomGenerator = new Random();
			
			// A query with Hangul asks for 20 results from a random start of 1 to 1000; any other
			// query asks for 10 from a start of 1 to 35. The random start makes repeated searches
			// return different images.
			if(Utils.containsHangul(searchQuery)){
				int randomStart = randomGenerator.nextInt(1000) + 1;
				requestUrl = "http://openapi.naver.com/search?key=YOUR_NAVER_API_KEY&target=image&start=" + randomStart + "&display=20&filter=large&sort=sim&query="+URLEncoder.encode(searchQuery, "UTF-8");
			} else {
				int randomStart = randomGenerator.nextInt(35) + 1;
				requestUrl = "http://openapi.naver.com/search?key=YOUR_NAVER_API_KEY&target=image&start=" + randomStart + "&display=10&filter=large&sort=sim&query="+URLEncoder.encode(searchQuery, "UTF-8");
			}
			

			FlurryAgent.logEvent("naver Api Call");	
			// The key's value is masked before logging.
			Log.v("pars", "URLasd "+requestUrl.replaceAll("key=[^&]*", "key=***"));
			HttpGet get = new HttpGet(requestUrl);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			String responseString = null;
			if (resEntityGet != null) {
				responseString = EntityUtils.toString(resEntityGet);
				return parseUrl(responseString); 
			}
		} catch (Exception e) { e.printStackTrace(); return null; 
		} finally {
			// Each search has its own client; its connections are closed once the reply is read.
			client.getConnectionManager().shutdown();
		}
		// Reached only when the response carries no entity.
		return new ArrayList<String>();
	}

		private ArrayList<String> parseUrl(String responseString) {
			ArrayList<String> list = new ArrayList<String>();
			Matcher match =  pattern.matcher(responseString);
			String link = "";
			while (match.find()) {						
				link = match.group(1);						
				list.add(link);
			}		
			return list;
		}

	/**
	 * Returns null when an IOException occurs or the stream can't be decoded. The stream and
	 * connection are closed in the inner finally even if decoding throws.
	 */
	public static Bitmap downloadImage(String url) {
		Bitmap bmImg = null;
		try {
			URL aURL = new URL(url);
			
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			
			conn.setDoInput(true);
			conn.connect();
			
			InputStream is = conn.getInputStream();
			
			try {
				bmImg = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}

		} catch (IOException e) {
			e.printStackTrace();			
		}
		return bmImg;
	}
}
