/*
 * Coordinates publishing and importing wallpapers through command handlers obtained from
 * ProtocolHandlerFactory. initialize fetches the config and keeps the photo and data domains in
 * static fields, and both publishWallpaper and importWallpaper need it to succeed first.
 * Publishing uploads the wallpaper data, then trades the returned upload path for a numeric uuid.
 * Importing turns a uuid back into a data url, downloads the data and builds a PublishInfo.
 * uploadImages posts images one request each and merges the responses, and getCodeUrl trims a
 * download url to the path the download handler expects.
 */
package demo.galmoori.wallpapereditor.publisher.bo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import demo.galmoori.wallpapereditor.publisher.api.ProtocolCommand;
import demo.galmoori.wallpapereditor.publisher.api.ProtocolHandlerFactory;
import demo.galmoori.wallpapereditor.publisher.api.util.CommonUtil;
import demo.galmoori.wallpapereditor.publisher.bean.PublishInfo;
import demo.galmoori.wallpapereditor.publisher.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishManager {

    @SuppressWarnings("unused")
    private static final String TAG = "PublishManager";

    /**
     * Static state shared by every caller. isInitialized turns true only when both domains read
     * from the config are non-empty.
     */
    private static String  photoUrl;
    private static String  dataUrl;
    private static boolean isInitialized    = false;

    /**
     * Uploader 설정 정보를 서버로부터 조회하고 결과 저장
     * 
     * @return
     */
    private static boolean initialize() {

        // After one success the config is never fetched again. A failure leaves isInitialized
        // false, so the next call retries.
        if (isInitialized)
            return true;

        Log.i("임포트" , "임포트 importWallpaper 31");   
        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.GetConfig)
                .process(param);
        Log.i("임포트" , "임포트 importWallpaper 35");
        
        if (result == null) {
            // Assigns false and returns it in one step.
            return isInitialized = false;
        }
        
        Log.i("임포트" , "임포트 importWallpaper40");
        
        // Both entries must be Strings or null, since any other type throws ClassCastException.
        // They are stored even if the emptiness check below then fails.
        photoUrl = (String) result.get("photoDownloaderDomain");
        dataUrl = (String) result.get("defaultDownloaderDomain");

        Log.i("임포트" , "임포트 importWallpaper 31");
        
        if (StringUtils.isNotEmpty(photoUrl) && StringUtils.isNotEmpty(dataUrl)) {
            isInitialized = true;
        }

        Log.i("임포트" , "임포트 importWallpaper 47");
        return isInitialized;
    }

    
    
    
    
    /**
     * Live wallpaper 편집시 사용한 이미지를 업로드 하고, 서버 응답을 모아 돌려준다.
     * 
     * @param imgList
     * @return
     */
    
    public static HashMap<String, Object> uploadImages(List<String> imgList) {
        HashMap<String, Object> newResult = new HashMap<String, Object>();
        HashMap<String, Object> param = new HashMap<String, Object>();

        int uploadSequence = 0;
        List<File> fileList = new ArrayList<File>();
        
        // An empty list sends nothing and returns an empty map. This method does not call
        // initialize first.
        for (String imgPath : imgList) {
            File f = new File(imgPath);
             fileList.add(f);

            // The increment makes uploadSequence 1, and imgList.size() is at least 1 inside the
            // loop, so the condition holds for every image. Three images give three separate
            // requests of one file each.
            if (++uploadSequence > 2 || imgList.size() >= uploadSequence) {
                
                param.put("fileList", fileList);

                Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.UploadToPhotoInfra)
                        .process(param);
                
                // The same list and map objects are reused for each image, so they are cleared
                // only after process returns. Resetting to 0 restarts the count for the next
                // image.
                fileList.clear();
                uploadSequence = 0;
                param.clear();
                // A failed request (null) fails the whole upload: the caller gets an empty map.
                if (result == null) return new HashMap<String, Object>();
                // When two responses share a key, the later value wins.
                newResult.putAll(result);
            }
        }

        return newResult;
    }
    
    
    /**
     * Same upload loop as the overload above, but before each file it broadcasts an intent
     * carrying the image path. It then blocks the calling thread for 300 ms, so ten images add at
     * least three seconds.
     */
    public static HashMap<String, Object> uploadImages(Context context , List<String> imgList) {
        HashMap<String, Object> newResult = new HashMap<String, Object>();
        HashMap<String, Object> param = new HashMap<String, Object>();

        int uploadSequence = 0;
        List<File> fileList = new ArrayList<File>();
        
        for (String imgPath : imgList) {
            File f = new File(imgPath);
            
            Intent intent = new Intent();
            intent.setAction("com.peldatia.android.livewallpapereditor.uploadimage");
  
            intent.putExtra("uploadimage", true);
             intent.putExtra("imagepath", imgPath);
           context.sendBroadcast(intent);
             try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop carries on with the upload.
                e.printStackTrace();
            }
             fileList.add(f);

            // Same condition as above, so each image is posted on its own.
            if (++uploadSequence > 2 || imgList.size() >= uploadSequence) {
                
                param.put("fileList", fileList);

                Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.UploadToPhotoInfra)
                        .process(param);
                
                fileList.clear();
                uploadSequence = 0;
                param.clear();
                // A failed request (null) fails the whole upload: the caller gets an empty map.
                if (result == null) return new HashMap<String, Object>();
                newResult.putAll(result);
            }
        }

        return newResult;
    }

    /**
     * 
     * 월페이퍼를 업로드 하고 생성된 uuid를 돌려준다.
     * 
     * @param publishInfo
     * @return uuid
     * 
     */
    @SuppressWarnings("unchecked")
    public static String publishWallpaper(PublishInfo publishInfo) {
        // Stays null when initialize fails, when CommonUtil.isEmptyMap reports the upload result
        // empty, or when generateUuid returns null.
        String publishUrl = null;

        if (initialize()) {
            Map<String, Object> param = new HashMap<String, Object>();
            // UploadToDefaultInfraHandler sends only this "input" entry as the request body.
            param.put("input", publishInfo.asMap());
            // upload default infra
            Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.UploadToDefaultInfra)
                    .process(param);
            // generate UUID
            if (!CommonUtil.isEmptyMap(result)) {
                // The server's "upload" value becomes the data that the new uuid stands for.
                String publishUrlPostfix = (String) result.get("upload");
                publishUrl = PublishManager.generateUuid(publishUrlPostfix);
            }
        }
        return publishUrl;
    }

    /**
     * generate uuid for wallpaper data url
     * 
     * @param url
     * @return uuid
     */
    public static String generateUuid(String url) {
        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> input = new HashMap<String, Object>();
        // Nested under "input" because GenerateUuidHandler sends only that entry.
        input.put("service", "wallpaper");
        input.put("data", url);
        param.put("input", input);
        Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.GenerateUuid).process(param);
        // A failed request gives no uuid, so null.
        if (result == null) return null;
        // uuid must be a Long. An Integer throws ClassCastException, and a missing entry throws
        // NullPointerException on unboxing; 12345L becomes "12345".
        long uuid = (Long) result.get("uuid");
        return String.valueOf(uuid);
    }

    /**
     * get data url from uuid
     * 
     * @param uuid
     * @return data
     */
    public static String getDataFromUuid(String uuid) {
        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> input = new HashMap<String, Object>();
        input.put("service", "wallpaper");
        // uuid must be a decimal long: "12345" becomes 12345L, while "12a" or null throws
        // NumberFormatException.
        input.put("uuid", Long.parseLong(uuid));
        param.put("input", input);
        Map<String, Object> result = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.GetDataFromUuid)
                .process(param);
        // A failed request gives no data url, so null.
        return result == null ? null : (String) result.get("data");
    }

    /**
     * import wallpaper by using uuid
     * 
     * @param uuid
     * @return
     */
    public static PublishInfo importWallpaper(String uuid) {
        PublishInfo result = null;

        Log.i("임포트" , "임포트 importWallpaper 184");
        
        if (initialize()) {
            Log.i("임포트" , "임포트 importWallpaper 189");
            // Called outside the try below, so a NumberFormatException from parsing the uuid
            // reaches the caller. A null url is still put into the download parameters.
            String url =getDataFromUuid(uuid);
            
            Map<String, Object> param = new HashMap<String, Object>();
            // There is no "timestamp" key, so DownloadHandler sends this as a POST.
            param.put("url", url);
            Log.i("임포트" , "임포트 importWallpaper 195");
                
            Log.i("임포트" , "임포트 importWallpaper 198");
            Map<String, Object> data = null;
            try{
             // A RuntimeException from the download is printed and leaves data null, which the
             // emptiness check below treats as no result.
             data = ProtocolHandlerFactory.getInstance().getHandler(ProtocolCommand.DownloadFromDefaultInfra).process(param);
            }catch(RuntimeException e)
            {
                e.printStackTrace();
            }

            
            
            if (!CommonUtil.isEmptyMap(data)) {
                Log.i("임포트" , "임포트 importWallpaper 209");
                // imageUrlMap must be a HashMap, and each other field a String or null. A number
                // in, say, downloadCount throws ClassCastException.
                @SuppressWarnings("unchecked")
                Map<String, String> imageUrls = (HashMap<String, String>) data.get("imageUrlMap");
                
                Log.i("임포트" , "임포트 importWallpaper 215");
                result = PublishInfo.Builder((String) data.get("id"), (String) data.get("name"), (String) data.get("userid"),
                        (String) data.get("creationDate"), (String) data.get("downloadCount"), (String) data.get("title"),
                        (String) data.get("description"), (String) data.get("linkTitle"), (String) data.get("linkUrl"),
                        imageUrls);
                Log.i("임포트" , "임포트 importWallpaper 228");
                
            }
        }

        return result;
    }

    /**
     * Holds the photo domain from the latest config read by initialize, and is null before any
     * read.
     */
    public static String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * URL에서 downloads 까지의 앞부분을 제외한 나머지 부분을 얻는다
     * 
     * @param url
     * @return
     */
    public static String getCodeUrl(String url) {
        String newUrl 		= url;
        String downloadsPath 		= "downloads";
        // Only the first "downloads" counts: "x/downloads/a/b.json" gives "/a/b.json", the form
        // DownloadHandler appends to "/downloads". A url without it comes back unchanged, and a
        // null url throws NullPointerException.
        int    downloadsIndex	   	= url.indexOf(downloadsPath);
        
        if (downloadsIndex > -1)  {
        	newUrl = url.substring(downloadsPath.length() + downloadsIndex);
        }
        
        return newUrl;
    }
    
    
}
