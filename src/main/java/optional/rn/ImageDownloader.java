/*
 * Queues image downloads with Android's DownloadManager into the public Pictures directory and
 * keeps each download id, so release() can remove all the downloads still tracked at once.
 */
package optional.rn;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {
  private DownloadManager downloadManager;

  private List<Long> downloadIds;

  public ImageDownloader(DownloadManager downloadManager) {
    this.downloadManager = downloadManager;
    this.downloadIds = new ArrayList<>();
  }

  public void downloadImage(String src) {
    // Does nothing once release() has cleared the manager.
    if (null != downloadManager) {
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(src));
      // The charging and idle requirements exist only from API 24 (N) on. Each file is named
      // <current millis>.img.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        request.setRequiresCharging(false);
        request.setRequiresDeviceIdle(false);
      }
      request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
          System.currentTimeMillis() + ".img");
      request.setTitle("下载图片");
      request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN | DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

      long id = downloadManager.enqueue(request);
      downloadIds.add(id);
    }
  }

  public void cancelDownload(long downloadId) {
    // Only stops tracking the id, so release() will not remove that download. The cast to Long
    // selects remove(Object) rather than remove(int index).
    this.downloadIds.remove((Long) downloadId);
  }

  /**
   * Removes every tracked download from DownloadManager and then drops the manager, so later
   * downloadImage calls do nothing.
   */
  public void release() {
    if (downloadIds.size() > 0) {
      long[] ids = new long[downloadIds.size()];
      for (int i = 0; i < downloadIds.size(); i++) {
        ids[i] = downloadIds.get(i);
      }
      downloadManager.remove(ids);
    }

    downloadManager = null;
  }
}
