/*
 * Uploads every image of one album, publishes the result, and reports progress through broadcasts.
 * onStartCommand reads the album id, loads its image paths, broadcasts the start and runs
 * uploadAsyncTask. That task's onPostExecute stores the upload result and starts publishAsyncTask,
 * whose onPostExecute broadcasts the share code, opens ShareAlbumWindow and stops the service. The
 * fields are shared state written in onStartCommand and read later by both tasks, so they must be
 * set before uploadImages runs. Any failure shows a toast and stops the service.
 */
package demo.galmoori.wallpapereditor.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.custom_window.ShareAlbumWindow;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.publisher.api.util.CommonUtil;
import demo.galmoori.wallpapereditor.publisher.bean.PublishInfo;
import demo.galmoori.wallpapereditor.publisher.bo.PublishManager;
import demo.galmoori.wallpapereditor.publisher.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class UploadImageService extends Service {
    
    public IBinder onBind(Intent arg0) {
        return null;
    }

    int service_startId;
    /**
     * Holds -1 when the start intent carried no usable album id.
     */
    int albumId_toShare;
    ArrayList<String> mImageList;
    Resources resources;
    /**
     * Keeps the upload answer between the two tasks; publishImages builds the publish request from
     * it.
     */
    private Map<String, Object> uploadResult;
    
    public int onStartCommand(Intent intent, int flags, int startId) {
        service_startId = startId;
        if (intent == null) {
            stopSelfResult(service_startId);
        } else {
            resources = getResources();
            albumId_toShare = getAlbumId(intent);
            // No album: getAlbumId has shown the error and stopped the service.
            if (albumId_toShare == -1) return START_NOT_STICKY;
            // Must run after albumId_toShare is set, because the query uses that field.
            mImageList = getImageList();
            
            sendStartUploadBroadCastSignal();
            uploadImages();
        }
        
        return START_NOT_STICKY;
    }

    public void sendStartUploadBroadCastSignal() {
        
        Intent intentBroadCast = new Intent();
        intentBroadCast.setAction("com.peldatia.android.livewallpapereditor.uploadimage");
        intentBroadCast.putExtra("uploadstart", true);
        // Receivers get the image count and total bytes before uploading begins. For example, two
        // files of 1000 and 2500 bytes give 3500.
        intentBroadCast.putExtra("amountofimage", mImageList.size());
        intentBroadCast.putExtra("sizeofimage", getImagesTotalSizeFrom(mImageList));
        sendBroadcast(intentBroadCast);
    }
    
    public void sendCompleteUploadBroadCastSignal() {
        
        Intent intentBroadCast = new Intent();
        intentBroadCast.setAction("com.peldatia.android.livewallpapereditor.uploadimage");
        intentBroadCast.putExtra("uploadcomplete", true);
        sendBroadcast(intentBroadCast);
    }
    
    public void sendPublishDoneBroadCastSignal(String shareCode) {
        Intent intentBroadCast = new Intent();
        intentBroadCast.setAction("com.peldatia.android.livewallpapereditor.albumupdate");
        intentBroadCast.putExtra("publishcomplete", true);
        intentBroadCast.putExtra("albumid", albumId_toShare);
        intentBroadCast.putExtra("shareCode", shareCode);
        sendBroadcast(intentBroadCast);
    }
    
    /**
     * Sums File.length over the paths. A path with no file adds 0, and an empty list gives 0.
     */
    public long getImagesTotalSizeFrom(ArrayList<String> list) {
        long totalFileSize = 0;
        
        int size = list.size();
        for(int i=0; i<size; i++) {
            totalFileSize += new File(list.get(i)).length();
        }
        
        return totalFileSize;
    }
    
    /**
     * Uses -1 when the extra is missing. The service is then asked to stop, but -1 is still
     * returned, so the caller must check it and return itself.
     */
    public int getAlbumId(Intent intent) {
        int albumId = intent.getIntExtra("albumId", -1);
        if(albumId == -1) {
            Toast.makeText(getApplicationContext(), "Wrong Album", Toast.LENGTH_SHORT).show();
            stopSelfResult(service_startId);
        }
        
        return albumId;
    }
    
    public ArrayList<String> getImageList() {
        MyImagesDBManager myImagesDBManager = new MyImagesDBManager(getApplicationContext());
        return myImagesDBManager.getImagePathByAlbumId(albumId_toShare);
    }
    
    private void uploadImages() {
        
        UploadImageService.uploadAsyncTask uploadImageTask = new UploadImageService.uploadAsyncTask();
        // doInBackground ignores the string argument and reads mImageList instead.
        uploadImageTask.execute("");
    }
    
    private void publishImages() {
        
        // This is only reached after a non-empty upload result was stored, so publishing proceeds
        // whenever the upload succeeded.
        if (!CommonUtil.isEmptyMap(uploadResult)) {
            PublishInfo info = PublishInfo.Builder("id", "name", "userid", "creationDate", "downloadCount",
                    "Uploaded Wallpaper Album", "description", "Link Title", "Link URL", uploadResult);
            
            UploadImageService.publishAsyncTask publishAsyncTask = new UploadImageService.publishAsyncTask();
            publishAsyncTask.execute(info);
        }
    }
    
    public void startShareAlbumWindow(String uploadresult) {
        Intent intent = new Intent(this, ShareAlbumWindow.class);
        intent.putExtra("uploadresult", uploadresult);
        
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    private class uploadAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            return PublishManager.uploadImages(getApplicationContext(), mImageList);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            
            if (CommonUtil.isEmptyMap(result)) {
                String error = getString(R.string.upload_error);
                Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT);
                toast.show();
                
                stopSelfResult(service_startId);
                return;
            }
            
            uploadResult = result;
            sendCompleteUploadBroadCastSignal();
            publishImages();
        }
    }

    private class publishAsyncTask extends AsyncTask<PublishInfo, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(PublishInfo... params) {
            // Only the first PublishInfo is used; publishImages always passes exactly one.
            return PublishManager.publishWallpaper(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result means the publish failed. Otherwise the string is the share code
            // handed to both the broadcast and the share window.
            if (StringUtils.isEmpty(result)) {
                String error = getString(R.string.publish_import_error);
                Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT);
                toast.show();
                stopSelfResult(service_startId);
                return;
            }

            sendPublishDoneBroadCastSignal(result);
            startShareAlbumWindow(result);
            
            // Ends the service once the whole upload-and-publish chain is done; this is the only
            // success path that stops it.
            stopSelfResult(service_startId);
        }
    }
}
