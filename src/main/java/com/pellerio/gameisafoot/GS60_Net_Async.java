/*
 * Runs an HTTP(S) request on a new thread for each call and hands the outcome to
 * GS60_AsyncNetworking_Callback instead of returning it. Each instance takes an increasing
 * process-wide ID at construction, which the callback receives so callers can match results to
 * requests. Callers use GetFileInit, then optional header and post data, then GetFileExecute,
 * whose thread reads those fields. Result codes follow GS60_Net: 0, -7, -8, -11, 5, raw HTTP
 * status, plus -1 when opening the connection fails.
 */
package com.pellerio.gameisafoot;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

class GS60_Net_Async
{
  /**
   * Incremented in the constructor, so the first instance gets ID 1.
   */
  private static int global_network_call_id = 0;

  public int network_call_id;

  int GetNetworkCallID() {
    return network_call_id;
  }

  private int flags;

  GS60_Net_Async() {
    network_call_id = ++global_network_call_id;
  }

  private URL delayed_execute__url;
  public Hashtable delayed_execute__header_hash = new Hashtable();
  private byte[] delayed_execute__payload;

  /**
   * A malformed URL is swallowed and leaves delayed_execute__url unchanged.
   */
  void GetFileInit(String url, int _flags) {
    flags = _flags;

    try {
      delayed_execute__url = new URL(url);
    } catch (Exception e) {
    }

    conn_is_https = (url.startsWith("https://") == true);

    delayed_execute__payload = null;

    // The header table is not cleared here; GetFileExecute empties it once the headers are
    // applied.
    if (conn_is_https == true) {
      GS60_Net.AppendHwidAndWhatnotToRequestHashtable(delayed_execute__header_hash);
    }
  }

  void GetFile_SetHeaderData(String tag, String value) {
    GS60_Net.Static_SetHeaderData(delayed_execute__header_hash, tag, value);
  }

  public void GetFile_SetPostData_Text(String payload) {
    try {
      delayed_execute__payload = payload.getBytes();
    } catch(Exception e) {
    }
  }

  public HttpURLConnection conn;
  public boolean conn_is_https = false;
  private int cb_param_1;
  private int cb_param_2;
  private String local_fname;
  /**
   * Returns right away; the thread does the work. There is no busy guard, so each call starts
   * another thread that reads this instance's shared fields.
   */
  void GetFileExecute(String _local_fname, final int _cb_param_1, final int _cb_param_2) {
    local_fname = _local_fname;
    cb_param_1 = _cb_param_1;
    cb_param_2 = _cb_param_2;

    Thread net_thread = new Thread() {
      @Override
      public void run() {
        int response_code;
        byte[] file_data = null;
        FileOutputStream fStrm = null;
        ByteArrayOutputStream bStrm = null;
        // Stays -1 when opening the connection throws, since the outer catch leaves result
        // untouched.
        int result = -1;

        try {
          HttpURLConnection conn = (HttpURLConnection)delayed_execute__url.openConnection();
          if (conn == null) {
            result = -3;
          } else {
            try {
              // Apply the headers that GetFileInit (device and software IDs, https only) and
              // GetFile_SetHeaderData put in the table.
              Hashtable hash = delayed_execute__header_hash;
              Enumeration keys = hash.keys();

              while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                conn.setRequestProperty(key, ((String)hash.get(key)));
              }
              hash.clear();

              conn.setUseCaches(false);
              conn.setDoInput(true);

              if (delayed_execute__payload != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(delayed_execute__payload.length); // Change to enable streaming (instead of preload).
                conn.setRequestProperty("Content-Length", "" + delayed_execute__payload.length);
                conn.connect();

                OutputStream os = conn.getOutputStream();
                os.write(delayed_execute__payload);
                os.close();

                delayed_execute__payload = null;
              }

              response_code = 0;
              try {
                response_code = conn.getResponseCode();
              } catch (Exception e) {
              }

              // Same mapping as GS60_Net: 404 gives -7, -20 to 20 gives -11, and other non-200
              // codes pass through.
              if (response_code == 200 /* 200 is for HTTP_OK response */) {
                result = 0;
              } else {
                switch (response_code) {
                  case 404:
                    result = -7; // -7 Error: File Not Found
                    break;
                  default:
                    if (response_code >= -20 && response_code <= 20) {
                      result = -11; // -11 Error: treated as unreachable
                    } else {
                      result = response_code;
                    }
                    break;
                }
              }


              // The body is read even when result is already an error code. getInputStream throws
              // on 4xx and 5xx; the error code from the status is kept.
              InputStream dis = conn.getInputStream();
              int count;
              byte[] buf;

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
                    if (bStrm != null) {
                      bStrm.write(buf, 0, count);
                    } else {
                      fStrm.write(buf, 0, count);
                    }

                    Thread.yield();
                  } else {
                    break;
                  }
                }

                file_data = null;

                if (bStrm != null) {
                  file_data = bStrm.toByteArray();
                }
              } catch (Exception e) {
                result = -8; // Error reading or writing data
              } finally {
                if (fStrm != null) {
                  try {
                    fStrm.close();
                  } catch (Exception e) {
                    // File was corrupted.
                    result = 5; // 5 Error: File was corrupted
                  }
                }
              }
            } catch (Exception e) {
              // A status error is kept; only a successful status becomes -10 here. Example: on a
              // 404, getInputStream throws and result stays -7.
              if (result == 0) result = -10;
            }

            try {
              conn.disconnect();
            } catch (Exception e) {
            }

          }

        } catch (Exception e) {
        }

        // Finishing and the callback run on this network thread while holding the main activity's
        // sync lock, so they are serialized with other code that locks it.
        synchronized (GS60_Android_Main.gs60_android_main.sync) {
          if (result != 0) {
            file_data = null;
          }

          if (result == 0) {
            if (local_fname != null) {
              // Move the temp file into place if everything is okay
              try {
                File dir = GS60_Android_Main.gs60_android_main.getFilesDir();
                File from = new File(dir, "temp_net___" + local_fname);
                File to = new File(dir, local_fname);

                if (from.renameTo(to) == false) {
                  throw new Exception();
                }
              } catch (Exception e) {
                result = 5;
              }
            }
          }

          // Runs on success and failure alike: after a rename nothing is left to delete, after a
          // failure the partial temp file is removed.
          try {
            GS60_Android_Main.gs60_android_main.deleteFile("temp_net___" + local_fname);
          } catch(Exception e) {
          }

          int file_data_len = 0;
          if (file_data != null) {
            file_data_len = file_data.length;
          }

          // file_data is non-null only for in-memory downloads with result 0; file_data_len is 0
          // otherwise.
          GS60_Android_Main.applet.GS60_AsyncNetworking_Callback(result, file_data, file_data_len, network_call_id, cb_param_1, cb_param_2);
        }
      }
    };

    net_thread.start();
  }
}
