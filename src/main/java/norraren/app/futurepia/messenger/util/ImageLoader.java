/*
 * Loads bitmaps for views off the calling thread and hands them back through a listener. loadImage
 * first checks BitmapCache synchronously and, on a miss, queues an ImageTask and wakes the worker
 * thread that the constructor started. run takes the newest queued task, resolves it in loadBitmap
 * from the cache, a local file or a download, and posts it to messageHandler, which calls the
 * listener on the thread that built the loader. viewRequestIds records each view's latest request,
 * and tasks whose tag no longer matches are dropped before loading, after loading and again at
 * delivery.
 */
package norraren.app.futurepia.messenger.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class ImageLoader implements Runnable
{
	/**
	 * Shared by the caller of loadImage and the worker; adds and removes lock on the list itself,
	 * and run serves the last element, so the newest request is loaded first.
	 */
	private ArrayList<ImageTask> pendingTasks;
	private Thread loaderThread;
	private ImageLoadListener listener;
	/**
	 * Maps groupId to a table from view to the viewTag of that view's most recent request; a task
	 * whose viewTag differs from the stored one counts as superseded. Only requests with viewTag
	 * >= 0 are entered.
	 */
	private SparseArray<Hashtable<View, Integer>> viewRequestIds;

	// Delivers loaded images to the listener on the handler's thread
	private Handler messageHandler = new Handler(new Handler.Callback() {
		 @Override
		 public boolean handleMessage(Message message) {
			ImageTask task = (ImageTask)message.obj;
			if (listener != null) {
				if (task.viewTag >= 0) {
					Hashtable<View, Integer> e = viewRequestIds.get(task.groupId);
					if (e != null) {
						Integer curTag = e.get(task.view);
						// Drops the result only when a different tag is recorded for this view; a
						// view with no recorded tag still gets the image. Example: tag 5 is
						// queued, then tag 6 is requested for the same view, so the tag-5 result
						// is discarded here.
						if (curTag != null && task.viewTag != curTag) {
							synchronized (pendingTasks) {
								// Removal is by identity and does nothing if run has already
								// removed the task.
								pendingTasks.remove(task);
							}
							return true;
						}
					}
				}

				// A task with a fallback bitmap goes to the two-bitmap callback; otherwise bitmap
				// is passed as is and is null when every source failed.
				if (task.fallbackBitmap != null)
					listener.onImageLoadedWithFallback(task.view, task.bitmap, task.fallbackBitmap, task.extra);
				else {
					LogUtils.logDebug("ImageLoader", "imgpath2 : " + task.view + ", " + task.onlinePath);
					listener.onImageLoaded(task.view, task.bitmap, task.extra);
				}
			}
			return true;
		}
	 });

	public ImageLoader(ImageLoadListener listener)
	{
		this.listener = listener;
		pendingTasks = new ArrayList<>();
		viewRequestIds = new SparseArray<>();
		// The worker starts at once and blocks in wait() until loadImage queues work.
		this.loaderThread = new Thread(this);
		loaderThread.start();
	}

	// Ends the loader thread; the owner calls it when it discards the loader.
	public void stop()
	{
		loaderThread.interrupt();
	}

	public interface ImageLoadListener
    {
        void onImageLoadedWithFallback(View view, Bitmap bitmap, Bitmap fallbackBitmap, Object extra);
        void onImageLoaded(View view, Bitmap bitmap, Object extra);
    }

    private boolean isSamePath(String destPath, String sourcePath) {
		// loadBitmap passes onlinePath as destPath and localPath as sourcePath, and decodes the
		// local file only when this returns true.
		return AppUtils.downloadFile(destPath, sourcePath);
    }

    private Bitmap downloadBitmap(String url) throws IOException
    {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read stall of more than 5000 ms surfaces as an IOException, which
        // loadBitmap catches.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();
        Bitmap bmp;

        // Decode failures, including running out of memory, become a null return; only errors from
        // opening the connection or stream propagate.
        try {
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError e) {
            bmp = null;
        } catch (Exception e) {
            bmp = null;
		}
		return bmp;
	}

    private Bitmap loadBitmap(ImageTask task)
    {
        Bitmap bmp = null;

        // loadMode 1 tries a stored thumbnail first and falls through to the normal path when
        // there is none; mode 2 returns null at once.
        if (task.loadMode == 1) {
            // 썸네일 로드 모드: 저장된 썸네일이 있으면 그대로 사용
            bmp = BitmapCache.getInstance().loadThumbnail(task.resolver, task.localPath);
            if (bmp != null)
                return bmp;
        }
        else if (task.loadMode == 2) {
            // 로딩하지 않음
            return null;
        }
        LogUtils.logDebug("ImageLoader", "request load image __loadBitmap : " + task.onlinePath + ", " + task.localPath);
        if (!task.localPath.isEmpty())
        {
            bmp = BitmapCache.getInstance().get(task.localPath);
            if (bmp != null) {
                return bmp;
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so no pixel memory is allocated
                    // before the sample size is chosen.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(task.localPath, options);

                    int imgHeight = options.outHeight;
                    int imgWidth = options.outWidth;
                    // A zero width goes to the catch below, which also keeps the divisions by
                    // imgWidth from dividing by zero.
                    if (imgWidth == 0)
                        throw new Exception("image?");

                    int resizedWidth = imgWidth;
                    if (task.requestedWidth > 0 && task.requestedWidth < imgWidth)
                        resizedWidth = task.requestedWidth;
                    int resizedHeight = resizedWidth * imgHeight / imgWidth;

                    // Example: a 4000 px wide file with requestedWidth 1024 gives inSampleSize
                    // 4000/1024 = 3; the decoder rounds that down to the power of two 2, so a
                    // bitmap about 2000 px wide is decoded and then scaled further below.
                    if (imgWidth > resizedWidth)
                        options.inSampleSize = imgWidth / resizedWidth;

                    options.inJustDecodeBounds = false;
                    // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory
                    // of ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    bmp = BitmapFactory.decodeFile(task.localPath, options);
                    bmp = AppUtils.rotateBitmapByExif(bmp, task.localPath);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }

                // Both catches leave bmp as it stood, so a failed decode reaches the online branch
                // below with bmp null.
                if (bmp != null) {
                    // Final scale keeps the aspect ratio: a 2000x1500 bitmap with requestedWidth
                    // 1024 becomes 1024 x (1024*1500/2000) = 1024 x 768.
                    if (task.requestedWidth > 0 && task.requestedWidth < bmp.getWidth()) {
                        int resizedWidth = task.requestedWidth;
                        int resizedHeight = resizedWidth * bmp.getHeight() / bmp.getWidth();
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, resizedWidth, resizedHeight, false);
                        bmp = scaledBitmap;
                    }
                    BitmapCache.getInstance().put(task.localPath, bmp);
                    return bmp;
                }
            }
        }

        // Reached when there is no local path or the local decode produced nothing.
        if (bmp == null && !task.onlinePath.isEmpty()) {
            bmp = BitmapCache.getInstance().get(task.onlinePath);
            if (bmp != null)
                return bmp;

            LogUtils.logDebug("ImageLoader", "LOCALPATH : " + task.localPath);
            // With no local path the image is downloaded into memory and cached under its URL;
            // with one, isSamePath must succeed before the local file is decoded.
            if (task.localPath.isEmpty()) {
                try {
                    bmp = downloadBitmap(task.onlinePath);
                    LogUtils.logDebug("ImageLoader", "request load image __loadBitmap data.online_path : " + task.onlinePath + " img null? : " + (bmp==null));
                    if (bmp != null) {
                        // These checks keep the division and createScaledBitmap, which rejects
                        // sizes of zero, from failing; a 10000x5 image with width 1024 gives a
                        // height of 1024*5/10000 = 0, so the unscaled bitmap is kept.
                        if (task.requestedWidth > 0 && task.requestedWidth < bmp.getWidth() && bmp.getWidth() > 0) {
                            int resizedWidth = task.requestedWidth;
                            int resizedHeight = resizedWidth * bmp.getHeight() / bmp.getWidth();
                            if (resizedWidth > 0 && resizedHeight > 0) {
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, resizedWidth, resizedHeight, false);
                                bmp = scaledBitmap;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    bmp = null;
                } catch (OutOfMemoryError e2) {
                }
                // Failures are not cached, so the next request for this URL tries again.
                if (bmp == null)
                    return bmp;
                BitmapCache.getInstance().put(task.onlinePath, bmp);
            } else {
                boolean result = isSamePath(task.onlinePath, task.localPath);
                LogUtils.logDebug("ImageLoader", "LOCALPATH success : " + result);
                if (!result)
                    return bmp;
                bmp = BitmapFactory.decodeFile(task.localPath);
                if (bmp != null && task.requestedWidth > 0 && task.requestedWidth < bmp.getWidth()) {
                    int resizedWidth = task.requestedWidth;
                    int resizedHeight = resizedWidth * bmp.getHeight() / bmp.getWidth();
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, resizedWidth, resizedHeight, false);
                    bmp = scaledBitmap;
                }
                if (bmp == null)
                    return bmp;
                // Keyed by the local path, not the URL, which is where loadImage looks first.
                BitmapCache.getInstance().put(task.localPath, bmp);
            }
        }

        return bmp;
    }

	public void loadImage(int groupId, View view, String onlinePath, String localPath, int requestedWidth, int viewTag, Object extra)
	{
		Bitmap bmp = null;

		// A negative viewTag opts out of superseding; otherwise this call becomes the current
		// request for the view in its group and replaces any earlier tag.
		if (viewTag >= 0) {
			Hashtable<View, Integer> e = viewRequestIds.get(groupId);
			if (e == null) {
				e = new Hashtable<>();
				viewRequestIds.put(groupId, e);
			}
			e.put(view, viewTag);
		}

		// Both paths must be non-null, with empty meaning absent, because isEmpty is called on
		// each; a cache hit calls the listener on this thread before loadImage returns.
		if (!localPath.isEmpty())
			bmp = BitmapCache.getInstance().get(localPath);

		if (bmp == null && !onlinePath.isEmpty()) {
			bmp = BitmapCache.getInstance().get(onlinePath);
			if (bmp != null && !localPath.isEmpty())
				AppUtils.saveBitmap(bmp, localPath);
		}

		if (bmp != null) {
			if (listener != null)
				listener.onImageLoaded(view, bmp, extra);
		}
		else {
            // Zero means no width was requested, so file and downloaded images are scaled to at
            // most 1024 px wide.
            if (requestedWidth == 0)
                requestedWidth = 1024;

            LogUtils.logDebug("ImageLoader", "request load image : " + onlinePath + ", " + localPath);

			ImageTask task = new ImageTask();
			task.view = view;
			task.onlinePath = onlinePath;
			task.localPath = localPath;
            task.requestedWidth = requestedWidth;
			task.viewTag = viewTag;
			task.extra = extra;
			task.groupId = groupId;

			synchronized (pendingTasks) {
				pendingTasks.add(task);
			}

			// notify needs this object's monitor, the one run waits on.
			synchronized (this) {
                notify();
            }
		}
	}

	@Override
    public void run()
	{
		// The loop ends on interruption, seen either by the flag check or as an
		// InterruptedException from wait or sleep.
		while(true) {
            if (Thread.interrupted())
                break;

            try {
                synchronized (this) {
                    // The check runs under the monitor that loadImage notifies on, so a task added
                    // after the check still wakes the wait.
                    if (pendingTasks.size() == 0)
                        wait();
                }

                if (pendingTasks.size() > 0) {
                    // Takes the newest task without removing it; removal happens only when the
                    // task is dropped or delivered.
                    ImageTask task = pendingTasks.get(pendingTasks.size() - 1);

                    // validate view
                    if (task.viewTag >= 0) {
                        Hashtable<View, Integer> e = viewRequestIds.get(task.groupId);
                        if (e != null) {
                            Integer curTag = e.get(task.view);
                            if (curTag == null || task.viewTag != curTag) {
                                synchronized (pendingTasks) {
                                    pendingTasks.remove(task);
                                }
                                continue;
                            }
                        }
                    }

                    task.bitmap = loadBitmap(task);

                    // validate view
                    if (task.viewTag >= 0) {
                        Hashtable<View, Integer> e = viewRequestIds.get(task.groupId);
                        if (e != null) {
                            Integer curTag = e.get(task.view);
                            if (curTag == null || task.viewTag != curTag) {
                                synchronized (pendingTasks) {
                                    pendingTasks.remove(task);
                                }
                                continue;
                            }
                        }
                    }

                    // The fallback source goes through its own ImageTask with requestedWidth 0, so
                    // it is not scaled, and both bitmaps are delivered together.
                    if (!task.fallbackOnlinePath.isEmpty()) {
                        ImageTask fallBackTask = new ImageTask();
                        fallBackTask.onlinePath = task.fallbackOnlinePath;
                        fallBackTask.localPath = task.fallbackLocalPath;
                        task.fallbackBitmap = loadBitmap(fallBackTask);
                    }

                    Message msg = Message.obtain();
                    msg.obj = task;
                    messageHandler.sendMessage(msg);

                    synchronized (pendingTasks) {
                        pendingTasks.remove(task);
                    }

                    // An interrupt during this 10 ms pause ends the loop through the catch.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
	}

    /**
     * Carries one request's inputs and, after loading, its results from the worker to the handler.
     */
    private class ImageTask
	{
		public int groupId;
        public ContentResolver resolver;
		public View view = null;
		public String onlinePath = "";
		public String fallbackOnlinePath = "";
        public String localPath = "";
        public String fallbackLocalPath = "";
        public int requestedWidth = 0;
		/**
		 * -1 means the request is not tracked in viewRequestIds.
		 */
		public int viewTag = -1;
		public Bitmap bitmap = null;
		public Bitmap fallbackBitmap = null;
		public Object extra = null;
        public int loadMode = 0; // 0 : default, 1 : load thumb, 2 : ignore

		public ImageTask()
		{
		}
	}
}
