/* Stand-in for the download-manager library's manager (renamed by the shrunk build; not served): runs the
   requests it is given on up to maxConcurrent threads, higher priority first, each into a temporary file that
   becomes the destination file when complete, retrying failures retryCount times; callbacks come on the main
   thread, and none after a cancel. */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    private final DownloadClient client;
    private final DownloadLogger logger;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<Integer, Task>();

    private FileDownloader(Builder builder) {
        client = builder.client;
        logger = builder.logger;
        executor = new ThreadPoolExecutor(builder.maxConcurrent, builder.maxConcurrent, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public int enqueue(DownloadRequest request) {
        Task task = new Task(nextId.getAndIncrement(), request);
        tasks.put(task.id, task);
        executor.execute(task);
        return task.id;
    }

    /** Waiting or downloading */
    public boolean isRunning(int downloadId) {
        return tasks.containsKey(downloadId);
    }

    public void cancel(int downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.canceled = true;
            executor.remove(task);
            log("canceled " + downloadId);
        }
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        final int id;
        final DownloadRequest request;
        volatile boolean canceled;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.ordinal() - request.priority.ordinal();
            return byPriority != 0 ? byPriority : id - other.id;
        }

        @Override
        public void run() {
            File folder = new File(request.destination);
            folder.mkdirs();
            final File file = new File(folder, request.fileName());
            File tmp = new File(folder, file.getName() + ".tmp");
            int status = -1;
            String message = "";
            for (int attempt = 0; attempt <= request.retryCount && !canceled; attempt++) {
                if (attempt > 0) {
                    deliver(new Runnable() {
                        public void run() {
                            request.callback.onRetry(id);
                        }
                    });
                }
                log("download " + id + ": " + request.url + " -> " + file);
                try {
                    boolean complete = client.fetch(request, tmp, new DownloadClient.Progress() {
                        boolean started;

                        public boolean onBytes(final long downloaded, final long total) {
                            final boolean first = !started;
                            started = true;
                            deliver(new Runnable() {
                                public void run() {
                                    if (first) {
                                        request.callback.onStart(id, total);
                                    } else {
                                        request.callback.onProgress(id, downloaded, total);
                                    }
                                }
                            });
                            return !canceled;
                        }
                    });
                    if (complete && tmp.renameTo(file)) {
                        tasks.remove(id);
                        deliver(new Runnable() {
                            public void run() {
                                request.callback.onSuccess(id, file.getAbsolutePath());
                            }
                        });
                        return;
                    }
                } catch (DownloadClient.HttpError e) {
                    status = e.status;
                    message = e.getMessage();
                } catch (IOException e) {
                    status = -1;
                    message = e.toString();
                }
                log("download " + id + " failed: " + status + " " + message);
            }
            tmp.delete();
            tasks.remove(id);
            final int errorCode = status;
            final String errorMessage = message;
            deliver(new Runnable() {
                public void run() {
                    request.callback.onFailure(id, errorCode, errorMessage);
                }
            });
        }

        private void deliver(final Runnable call) {
            if (request.callback == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    if (!canceled) {
                        call.run();
                    }
                }
            });
        }
    }

    public static class Builder {
        private Context context;
        private DownloadClient client = DownloadClient.from(new NetworkClient.Builder().build());
        private int maxConcurrent = 3;
        private DownloadLogger logger;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder client(DownloadClient client) {
            this.client = client;
            return this;
        }

        public Builder maxConcurrent(int maxConcurrent) {
            this.maxConcurrent = maxConcurrent;
            return this;
        }

        public Builder logger(DownloadLogger logger) {
            this.logger = logger;
            return this;
        }

        public FileDownloader build() {
            return new FileDownloader(this);
        }
    }
}
