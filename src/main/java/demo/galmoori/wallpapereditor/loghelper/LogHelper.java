/*
 * Gathers the app's logcat and shared preferences into a zip on external storage and opens an
 * email share intent with it attached. The constructor logs device and time lines under tag, so
 * they are part of the capture. send then dumps logcat into log.txt in the shared_prefs folder and
 * zips that folder. The email subject carries the app name, version code, model and an OK or Error
 * flag.
 */
package demo.galmoori.wallpapereditor.loghelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import demo.galmoori.wallpapereditor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogHelper {

   /**
    * Recipient of the report email; tag is the log tag that addLog writes under.
    */
   public String email;
   public String tag;
   private Context mContext;
   private String packageName;

   public LogHelper(Context context, String email, String tag) {
      this.email = email;
      this.tag = tag;
      mContext = context;
      packageName = mContext.getPackageName();
      // Written under tag so that saveLogcat's capture includes device and time details.
      addLog("Build.FINGERPRINT", Build.FINGERPRINT);
      addLog("Build.DEVICE", Build.DEVICE);
      addLog("Date", getReadableDateTime(mContext, System.currentTimeMillis()));
      addLog("Time", String.valueOf(System.currentTimeMillis()));
   }

   /**
    * Pads titles to 20 characters so the colons line up: Date (4 chars) gets 16 spaces, while
    * titles of 20 or more are left as they are. A null or empty title logs nothing.
    */
   public void addLog(String title, String content) {
      if (!TextUtils.isEmpty(title)) {
         for (int i = title.length(); i < 20; i++)
            title += " ";
         Log.v(tag, title + " : " + content);
      }
   }

   public void send() {
      // This only warns; send carries on even without mounted storage.
      if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
         Toast.makeText(mContext, "No SD Card", 5000).show();

      // Runs before zipping so that log.txt is already inside shared_prefs when the folder is
      // compressed.
      boolean error = saveLogcat(packageName);

      // The dodol folder is created before its package subfolder because mkdir does not create
      // missing parents.
      File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dodol");
      if (!dir.exists()) {
         dir.mkdir();
      }

      File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dodol/" + packageName);
      if (!f.exists()) {
         f.mkdir();
      }

      Uri log = null;
      // If zipping throws, log stays null and the email goes out without an attachment.
      try {
         log = Uri.parse("file://"
               + zip("/data/data/" + packageName + "/shared_prefs/", "/sdcard/dodol/" + packageName + "/log.zip"));

      } catch (Exception e) {
         e.printStackTrace();
      }

      Intent emailLogIntent = new Intent(Intent.ACTION_SEND);
      emailLogIntent.setType("plain/text");
      String[] emails = { email };
      emailLogIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);

      // Spaces are stripped from the model. For version 12 on model "Model A" with no error, this
      // gives "[name: 12] ModelA OK".
      String subject = "[" + mContext.getString(R.string.app_name) + ": " + getVersion(mContext, packageName) + "] "
            + Build.MODEL.replace(" ", "") + " " + (error ? " Error" : "OK");

      emailLogIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      String message = mContext.getString(R.string.JAVA_LogHelper_send_email_to_developer) + "\n";

      emailLogIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

      if (log != null)
         emailLogIntent.putExtra(Intent.EXTRA_STREAM, log);
      mContext.startActivity(emailLogIntent);
   }

   public boolean saveLogcat(String packageName) {
      BufferedReader reader = null;
      boolean error=false;;
      try {
         Process mLogcatProc = Runtime.getRuntime().exec(
               new String[] { "logcat", "-d", "AndroidRuntime:E System.err:W " + tag + ":* *:S" });
         reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

         String line;

         // CR LF is written after each line.
         byte[] crlf = new byte[] { 0x0d, 0x0a };
         String directPath = "/data/data/" + packageName + "/shared_prefs";
         File f = new File(directPath);
         if (!f.exists()) {
            f.mkdir();
         }

         // Any earlier log.txt is overwritten.
         FileOutputStream fileOut = new FileOutputStream(directPath + "/log.txt");

         while ((line = reader.readLine()) != null) {
            // Any line containing Exception marks the report as Error.
            if (line.contains("Exception"))
               error = true;
            fileOut.write(line.getBytes());
            fileOut.write(crlf);

         }
         fileOut.flush();
         fileOut.close();

      } catch (IOException e) {
         e.printStackTrace();
         // No log could be taken or written: the report says Error.
         error = true;
      } finally {
         if (reader != null)
            try {
               reader.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
      }
      return error;

   }

   private static final int COMPRESSION_LEVEL = 8;

   private static final int BUFFER_SIZE = 2048;

   /**
    * Throws if sourcePath is neither a file nor a directory, and returns output on success.
    */
   public static String zip(String sourcePath, String output) throws Exception {

      File sourceFile = new File(sourcePath);
      if (sourceFile.isFile() || sourceFile.isDirectory()) {
      } else {
         throw new Exception("");
      }
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      ZipOutputStream zos = null;
      try {
         fos = new FileOutputStream(output);
         bos = new BufferedOutputStream(fos);
         zos = new ZipOutputStream(bos);
         // Deflate level 8 on the 0–9 scale.
         zos.setLevel(COMPRESSION_LEVEL);

         zipEntry(sourceFile, sourcePath, zos);
         zos.finish();

      } finally {
         if (zos != null) {
            zos.close();
         }
         if (bos != null) {
            bos.close();
         }
         if (fos != null) {
            fos.close();
         }
      }

      return output;
   }

   /**
    * Entry names are file paths with the sourcePath prefix cut off. With sourcePath
    * /d/p/shared_prefs/ (trailing slash included), the file /d/p/shared_prefs/log.txt becomes
    * log.txt. Directories get no entries of their own.
    */
   private static void zipEntry(File sourceFile, String sourcePath, ZipOutputStream zos) throws Exception {

      if (sourceFile.isDirectory()) {
         // A .metadata directory is skipped together with everything inside it.
         if (sourceFile.getName().equalsIgnoreCase(".metadata")) {
            return;
         }
         File[] fileArray = sourceFile.listFiles();
         for (int i = 0; i < fileArray.length; i++) {
            zipEntry(fileArray[i], sourcePath, zos);
         }
      } else {

         BufferedInputStream bis = null;
         try {
            String sFilePath = sourceFile.getPath();
            String zipEntryName = sFilePath.substring(sourcePath.length(), sFilePath.length());

            bis = new BufferedInputStream(new FileInputStream(sourceFile));
            ZipEntry zentry = new ZipEntry(zipEntryName);
            zentry.setTime(sourceFile.lastModified());
            zos.putNextEntry(zentry);

            byte[] buffer = new byte[BUFFER_SIZE];
            int cnt = 0;
            // Copies the file in chunks of up to BUFFER_SIZE bytes until read returns -1.
            while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
               zos.write(buffer, 0, cnt);
            }
            zos.closeEntry();
         } finally {
            if (bis != null) {
               bis.close();
            }
         }
      }
   }

   /**
    * Returns -1 when the package is not installed.
    */
   public static int getVersion(Context context, String packageName) {
      int version = -1;

      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

         version = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      return version;
   }

   /**
    * Shows date and time with an abbreviated month, formatted for the device locale.
    */
   public static String getReadableDateTime(Context context, long time) {
      int flags = 0;
      flags |= DateUtils.FORMAT_SHOW_TIME;
      flags |= DateUtils.FORMAT_SHOW_DATE;
      flags |= DateUtils.FORMAT_ABBREV_MONTH;

      return DateUtils.formatDateTime(context, time, flags);
   }

}
