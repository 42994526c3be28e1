/*
 * Runs blocking HTTP(S) downloads for the game. GetFileInit builds the request URL and header
 * table, and optional post data can then be attached. GetFileExecute opens the connection and
 * sends headers and payload; privateGetFileExecute checks the status, and
 * privateGetFileExecute_Standard streams the body into memory or into a temp file that is renamed
 * into place on success. The idle flag keeps one transaction at a time per instance, results come
 * back as integer codes, and downloaded bytes are left in file_data. Static helpers supply a
 * persisted hardware ID, software ID headers and the current network type.
 */
package com.pellerio.gameisafoot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

class GS60_Net
{
  public GS60_Applet applet;

  /**
   * Must run before GetFileInit, because hostname is used to build relative URLs. It also marks
   * the object idle and deletes temp files left by interrupted downloads, and always returns 0.
   */
  int Init(GS60_Applet _applet, String _hostname) {
    applet = _applet;

    idle = true;
    hostname = _hostname;

    main_thread = Thread.currentThread();

    CleanUpOldTempFiles();

    return 0;
  }

  void Release() {
    hostname = null;
  }

  boolean Idle() {
    return idle;
  }

  static private String locally_stored_hwid = null;
  /**
   * Returns a device ID cached in the static field for the process and persisted in
   * "Generated_HWID" under the app files dir, so a value written once is reused on later runs.
   * When no file exists it prefers ANDROID_ID (prefix "A:1:"), then the telephony device ID
   * ("A:2:"), then a random UUID ("A:3:").
   */
  static String GetHWID() {
    if (locally_stored_hwid == null) {

      Context context = GS60_Android_Main.mContext;

      File fname = new File(context.getFilesDir(), "Generated_HWID");
      RandomAccessFile f;
      try {
        // An existing file wins: its whole content becomes the ID and nothing is rewritten. A
        // missing file throws here and falls through to generating a new ID.
        f = new RandomAccessFile(fname, "r");

        if (f != null) {
          byte[] bytes = new byte[(int)f.length()];
          f.readFully(bytes);
          f.close();

          locally_stored_hwid = new String(bytes);
          return locally_stored_hwid;
        }
      } catch (Exception e)
        {}

      // ANDROID_ID is only consulted when SDK_INT is above 8; otherwise the telephony ID is tried
      // next.
      if (Build.VERSION.SDK_INT > 8) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id != null) {
          locally_stored_hwid = "A:1:" + android_id;
        }
      }

      if (locally_stored_hwid == null) {
        TelephonyManager tmgr = (TelephonyManager)GS60_Android_Main.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tmgr.getDeviceId();
        if (device_id != null) {
          locally_stored_hwid = "A:2:" + device_id;
        }
      }

      if (locally_stored_hwid == null) {
        locally_stored_hwid = "A:3:" + UUID.randomUUID().toString();
      }

      // A failed write is ignored; the ID still serves this process from the static cache but is
      // generated again on the next run.
      try {
        java.io.FileOutputStream out = new FileOutputStream(fname);
        out.write(locally_stored_hwid.getBytes());
        out.close();
      } catch (Exception e) {
        // Ignore...
      }
    }

    return locally_stored_hwid;
  }

  /**
   * Deletes every files-dir entry starting with "temp_net___", the prefix downloads write to
   * before renaming, so partial files from earlier runs do not pile up; delete failures are
   * ignored.
   */
  private void CleanUpOldTempFiles() {
    String [] files = GS60_Android_Main.gs60_android_main.getFilesDir().list();
    int j;

    for (j=0;j<files.length;j++) {
      if (files[j].startsWith("temp_net___")) {
        try {
          GS60_Android_Main.gs60_android_main.deleteFile(files[j]);
        } catch (Exception e) {
          // We just won't be able to delete old files
        }
      }
    }
  }

  private Thread main_thread;

  /**
   * Bit 0x10 selects plain http for relative names in GetFileInit; otherwise https is used.
   */
  private int flags;
  private String hostname;
  private boolean idle;

  /**
   * Request URL, headers and post payload are held here between GetFileInit and GetFileExecute.
   */
  private String delayed_execute__request;
  public Hashtable delayed_execute__header_hash = new Hashtable();
  private byte[] delayed_execute__payload;

  void GetFile_SetHeaderData(String tag, String value) {
    Static_SetHeaderData(delayed_execute__header_hash, tag, value);
  }
  static void Static_SetHeaderData(Hashtable hashtable, String tag, String value) {
    hashtable.put(tag, value);
  }
  /**
   * Adds Gs60-Hwid (when the ID is non-null) and Gs60-Swid, which is GetNetworkingSWID(0) and
   * GetNetworkingSWID(1) joined by a hyphen, using the static applet from the main activity.
   */
  static void AppendHwidAndWhatnotToRequestHashtable(Hashtable hashtable) {
    GS60_Applet applet = GS60_Android_Main.applet;

    String deviceUID = GetHWID();
    if (deviceUID != null)
    {
      Static_SetHeaderData(hashtable, "Gs60-Hwid", deviceUID);
    }

    // Add the software ID
    String swid = applet.GetNetworkingSWID(0) + "-" + applet.GetNetworkingSWID(1);
    Static_SetHeaderData(hashtable, "Gs60-Swid", swid);
  }

  /**
   * Does nothing at all while a transaction is running (idle false), so a request cannot be
   * changed mid-flight.
   */
  void GetFileInit(String remote_fname, int port, int _flags) {
    if (idle == true) {
      flags = _flags;

      if (remote_fname.startsWith("http://") == true) {
        delayed_execute__request = remote_fname;
      } else {
        delayed_execute__request = "http://" + hostname + ":" + port + remote_fname;
      }

      if (remote_fname.startsWith("http://") == false && remote_fname.startsWith("https://") == false) {
        String protocol;
        if ((flags & 0x10) != 0) {
          protocol = "http://";
        } else {
          protocol = "https://";
        }

        if (port == 0 || port == 80) {
          delayed_execute__request = protocol + hostname + remote_fname;
        } else {
          delayed_execute__request = protocol + hostname + ":" + port + remote_fname;
        }
      } else {
        delayed_execute__request = remote_fname;
      }

      conn_is_https = delayed_execute__request.startsWith("https://");

      // Payload and headers are reset here, so GetFile_SetHeaderData and GetFile_SetPostData_Text
      // must be called after GetFileInit.
      delayed_execute__payload = null;

      delayed_execute__header_hash.clear();
      if (conn_is_https == true) {
        // Only include the device headers if we are going over https.
        AppendHwidAndWhatnotToRequestHashtable(delayed_execute__header_hash);
      }
    }
  }

  public HttpURLConnection conn;
  public boolean conn_is_https = false;
  /**
   * terminate_transaction is checked after each chunk read and ends the download with code 9;
   * transaction_is_cancelable is true from the start of the body transfer until the body is fully
   * read.
   */
  public boolean terminate_transaction;
  public boolean transaction_is_cancelable;
  /**
   * Blocks the caller until the whole transaction finishes. Returns 2 without doing anything if
   * another transaction is in progress; otherwise 0 on success or an error code from the steps
   * below.
   */
  int GetFileExecute(String local_fname) {
    terminate_transaction = false;
    int retval = 2; // 2: busy

    if (idle == true) {
      retval = 0;
      idle = false;
    } else {
      return 2; // 2: busy
    }

    try {
      URL url = new URL(delayed_execute__request);
      conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(45000);
      conn.setReadTimeout(30000);

      // Copies every queued header except Connection onto the request, then empties the table for
      // the next request.
      Enumeration keys = delayed_execute__header_hash.keys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();

        if (key.equals("Connection") == false) {
          conn.setRequestProperty(key, (String)delayed_execute__header_hash.get(key));
        }
      }

      delayed_execute__header_hash.clear();
    } catch (Exception e) {
    }

    // conn stays null when building the URL or opening the connection threw, since that exception
    // is swallowed above.
    if (conn == null) {
      retval = -3;
    } else {
      // retval is staged so a caught exception reports the failing step: -12 setup, -13 streaming
      // mode, -14 connect or getOutputStream, -15 write, -16 close.
      if (delayed_execute__payload != null) {
        retval = -12;
        try {
          conn.setUseCaches(false);
          conn.setDoOutput(true);
          conn.setDoInput(true);

          retval = -13;
          conn.setFixedLengthStreamingMode(delayed_execute__payload.length); // Change to enable streaming (instead of preload).
          conn.setRequestProperty("Content-Length", "" + delayed_execute__payload.length);

          retval = -14;
          conn.connect();
          OutputStream os = conn.getOutputStream();

          retval = -15;
          os.write(delayed_execute__payload);

          retval = -16;
          os.close();

          delayed_execute__payload = null;

          retval = 0;
        } catch(Throwable tr) {
          Log.d("GS60", "Net Exception: " + tr + ", code:" + retval);
        }
      }

      if (retval == 0) {
        transaction_is_cancelable = true;
        retval = privateGetFileExecute(local_fname);

        if (local_fname == null && retval == 0) {
          String temp_data = new String(file_data, 0, file_data_len);
        }
      }


      // Disconnecting and clearing conn lets the next call start with a fresh connection.
      try {
        conn.disconnect();
      } catch (Exception e) {
      }
      conn = null;

    }

    idle = true;

    return retval;
  }

  public void GetFile_SetPostData_Text(String payload) {
    try {
      delayed_execute__payload = payload.getBytes();
    } catch(Exception e) {
    }
  }

  /**
   * Reads 4096-byte chunks into a ByteArrayOutputStream when local_fname is null, else into
   * "temp_net___" + local_fname. Codes: -8 read/write error, 5 close or rename failure, 7 body of
   * three bytes or fewer, 9 terminated. On failure the temp file is deleted and file_data cleared;
   * on success the temp file is renamed to local_fname.
   */
  private int privateGetFileExecute_Standard(String local_fname, InputStream dis) {
    int retval = 0;
    int count;
    byte[] buf;
    file_data = null;
    file_data_len = 0;
    FileOutputStream fStrm = null;
    ByteArrayOutputStream bStrm = null;

    try {
      if (local_fname == null) {
        bStrm = new ByteArrayOutputStream();
      } else {
        fStrm = GS60_Android_Main.gs60_android_main.openFileOutput("temp_net___" + local_fname, Context.MODE_PRIVATE);
      }

      buf = new byte[4096];
      for (;;) {
        count = dis.read(buf);

        if (count != -1) {
          // cur_download__cur counts bytes received so far, for progress against cur_download__len
          // set by the caller.
          cur_download__cur += count;
          file_data_len += count;

          if (bStrm != null) {
            bStrm.write(buf, 0, count);
          } else {
            fStrm.write(buf, 0, count);
          }

          Thread.yield();

          if (terminate_transaction == true) {
            retval = 9; // 9: transaction was terminated
            break;
          }
        } else {
          break;
        }
      }
    } catch (Exception e) {
      retval = -8; // Error reading or writing data
    } finally {
      if (fStrm != null) {
        try {
          fStrm.close();
        } catch (Exception e) {
          // File was corrupted.
          retval = 5; // 5 Error: File was corrupted
        }
      }
    }

    if (retval == 0) {
      transaction_is_cancelable = false;

      if (bStrm != null) {
        file_data = bStrm.toByteArray();
      }

      // Example: a 3-byte body fails with 7, while a 4-byte body succeeds.
      if (file_data_len <= 3) {
        retval = 7; // 7 Error: File too short

      }
    }

    if (retval != 0) {
      try {
        if (local_fname != null) {
          GS60_Android_Main.gs60_android_main.deleteFile("temp_net___" + local_fname);
        }
      } catch (Exception e) {
      }

      file_data = null;
    } else {
      // Move the temp file into place if everything is okay
      try {
        if (local_fname != null) {
          File dir = GS60_Android_Main.gs60_android_main.getFilesDir();
          File from = new File(dir, "temp_net___" + local_fname);
          File to = new File(dir, local_fname);

          if (from.renameTo(to) == false) {
            throw new Exception();
          }
        }
      } catch (Exception e) {
        retval = 5;
      }
    }

    return retval;
  }

  public byte[] file_data;
  public int file_data_len;
  public int cur_download__cur;
  public int cur_download__len;

  /**
   * Maps the HTTP status before reading: 200 continues, 404 gives -7, values from -20 to 20 give
   * -11 (getResponseCode returns -1 for a response that is not valid HTTP), and others are
   * returned as is, e.g. 500 returns 500. If getResponseCode throws, -10 is returned at once.
   */
  private int privateGetFileExecute(String local_fname) {
    InputStream dis;
    int response_code = -10; // -10 Error: no response

    int retval = 0;

    file_data_len = 0;

    try {
      response_code = conn.getResponseCode();

      switch (response_code) {
        case 404:
          retval = -7; // -7 Error: File Not Found
          break;
        case 200:
          break;
        default:
          if (response_code >= -20 && response_code <= 20) {
            retval = -11; // -11 Error: treated as unreachable
          } else {
            retval = response_code;
          }
          break;
      }
    } catch (Exception e) {
      return response_code;
    }

    if (retval == 0) {
      dis = null;
      try {
        dis = conn.getInputStream();
      } catch (Exception e) {
      }

      if (dis == null) {
        retval = 4; // 4 Error: No input stream
      } else {
        //
        // Execute the real part of this function (Download to file, process, etc)
        //

        // Always delete the old file first
        if (retval == 0) {
          // The old destination file is removed before downloading, so a failed download leaves no
          // file under local_fname.
          if (local_fname != null) {
            try {
              GS60_Android_Main.gs60_android_main.deleteFile(local_fname);
            } catch (Exception e) {
              // turns out we can't delete a file with this filename.  That's okay.
            }
          }
        }

        // getContentLength is -1 when the server sends no length, so progress totals may be
        // unknown.
        cur_download__len = conn.getContentLength();
        cur_download__cur = 0;

        retval = privateGetFileExecute_Standard(local_fname, dis);

        transaction_is_cancelable = false;

        try {
          dis.close();
        } catch (Exception e) {
        }

        // Set the retval back to terminated if we were terminated
        if (terminate_transaction == true) {
          retval = 9;
        }

        // If anything happened that caused the function to fail to complete, delete everything for this file.
        if (local_fname != null && retval != 0) {
          try {
            GS60_Android_Main.gs60_android_main.deleteFile(local_fname);
          } catch (Exception e) {
          }

          file_data = null;
        }
      }
    }

    return retval;
  }

  /**
   * Returns 2 when a Wi-Fi or Ethernet network is connected, 1 for a connected mobile network, and
   * 0 otherwise. The first connected match in the array order wins.
   */
  public static int GetCurrentNetworkType() {
    int networkType = 2;

    ConnectivityManager cm = (ConnectivityManager)GS60_Android_Main.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = cm.getAllNetworkInfo();

    if (netInfo != null) {
      for (NetworkInfo ni : netInfo) {
        if ("WIFI".equalsIgnoreCase(ni.getTypeName())) {
          if (ni.isConnected()) {
            return networkType;
          }
        } else if ("ETHERNET".equalsIgnoreCase(ni.getTypeName())) {
          if (ni.isConnected()) {
            return networkType;
          }
        } else if ("MOBILE".equalsIgnoreCase(ni.getTypeName())) {
          if (ni.isConnected()) {
            return 1;
          }
        }
      }
    }

    return 0;
  }
}
