/*
 * Background service that, once per start, imports images left by an earlier app version into a
 * new local album. onStartCommand launches a worker thread that waits, copies the images through
 * PreversionManager, and registers an album and each image in the databases. The thread then
 * broadcasts an album update and stops the service.
 */
package demo.galmoori.wallpapereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import demo.galmoori.wallpapereditor.R;
import demo.galmoori.wallpapereditor.db.MyAlbumDBManager;
import demo.galmoori.wallpapereditor.db.MyImagesDBManager;
import demo.galmoori.wallpapereditor.listitem.ItemForAlbumListView;
import demo.galmoori.wallpapereditor.preversionmanager.PreversionManager;
import demo.galmoori.wallpapereditor.util.BitmapUtils;

import java.util.ArrayList;

public class CopyPreversionImagesService extends Service {
    
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    /**
     * Holds the latest start id, which the worker passes to stopSelf so the service only stops if
     * no newer start has arrived.
     */
    int service_startId;
    
    public int onStartCommand(Intent intent, int flags, int startId) {
        service_startId = startId;
        // A null intent carries no work, so the service stops at once.
        if (intent == null) {
            stopSelfResult(service_startId);
        }
        else {
            startCopyThread();
        }
        
        // The system will not restart the service if it is killed, so an interrupted copy is not
        // redone automatically.
        return START_NOT_STICKY;
    }

    public void startCopyThread() {
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Waits two seconds before touching files. An interrupt only prints a trace,
                    // and the copy still goes ahead.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                if(PreversionManager.existPreversionImages()) {
                    PreversionManager.copyPreversionImagesToCurrentversionFolder();
                    
                    MyImagesDBManager myImagesDBManager = new MyImagesDBManager(getApplicationContext());
                    MyAlbumDBManager myAlubmDBManager = new MyAlbumDBManager(getApplicationContext());
                    
                    // The album row is created before any image so every insert below can refer to
                    // albumId.
                    int albumId = myAlubmDBManager.getNewAlbumIdNumber();
                    myAlubmDBManager.addOneAlbumAtDB(albumId, getString(R.string.preversion_image), false, ItemForAlbumListView.LOCAL_ALBUM);
                    
                    ArrayList<String> pathsList = PreversionManager.getPathsCopiedImages();
                    int size = pathsList.size();
                    for(int i=0; i<size; i++) {
                        // Source and destination are the same path, so each copied file is
                        // reworked for the device and overwritten in place before it is recorded.
                        BitmapUtils.remakeImageAdjustDevice_andSave(getApplicationContext(), pathsList.get(i), pathsList.get(i));
                        myImagesDBManager.insertOneImageInDB(albumId, pathsList.get(i));
                    }
                    
                    Intent intentBroadCast = new Intent();
                    intentBroadCast.setAction("com.peldatia.android.livewallpapereditor.albumupdate");
                    intentBroadCast.putExtra("updateAlbumList", true);
                    // Tells listeners the album list changed. It is sent only when images were
                    // copied.
                    sendBroadcast(intentBroadCast);
                }
                
                // Runs whether or not anything was copied.
                stopSelf(service_startId);
            }
        };
        
        final Thread thread = new Thread(runnable);
        thread.start();
    }
}
