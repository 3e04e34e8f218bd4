/*
 * Downloads one byte range of a file on its own thread into a part file. The part file is named
 * from the owner's file name, an underscore and the thread index. run opens a ranged HTTP
 * connection through the owner and copies the stream in 2048-byte chunks. Whenever a stream ends
 * short of the range, it reconnects from the advanced startPosition. Between chunks it polls the
 * owner's status: 5 pauses, 4 cancels and 3 stops reading. The exits for success, an HTTP error,
 * cancellation and exhausted retries each count down the shared latch, so whoever awaits it learns
 * that this block has ended.
 */
package unnamed;

import com.telvefen.ddmusic.download.DownloadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockDownloadThread extends Thread {
	/**
	 * task supplies connection setup and the retry interval; owner supplies the URL, save path,
	 * file name and the status that is polled.
	 */
	final DownloadTask task;

	File file = null;
	long downloadedBytes = 0;

	// 0 = running, 1 = completed, 2 = error
	int status = 0;


	int threadIndex;
	private final CountDownLatch latch;
	private long startPosition;
	private long endPosition;
	private DownloadTask owner;

	public BlockDownloadThread(DownloadTask task, DownloadTask owner, CountDownLatch latch, int threadIndex, long startPosition, long endPosition) {
		super();
		this.task = task;
		this.owner = owner;
		this.threadIndex = threadIndex;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.latch = latch;
		try {
			// An existing part file is kept, so bytes from an earlier attempt stay in front of
			// what run appends.
			file = new File(DownloadTask.getDownloadInfo(owner).saveDir + "/" + DownloadTask.getFileName(owner) + "_" + threadIndex);
			if (!file.exists()) {
				file.createNewFile();
			}
	    } catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run() {

		Logger.verbose("DownloadTask", "Thread " + threadIndex + " run ...");

		int retryTimes = 0;
		int count = -1;
		HttpURLConnection conn = null;
		InputStream is = null;

		BufferedOutputStream bos = null;

		long thisDownloadBytes = 0;
		// Compared with thisDownloadBytes, which sums bytes over every reconnect, to decide
		// whether the range is complete.
		long totalBytes = endPosition - startPosition;

		FileOutputStream fos = null;
		try {
			// If opening fails, bos stays null and the response check below then treats the block
			// as failed.
			fos = new FileOutputStream(file, true);
			bos = new BufferedOutputStream(fos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}


		while(true) {
			try {
				while (true) {
					conn = (HttpURLConnection) DownloadTask.getUrl(owner).openConnection();
					DownloadTask.prepareConnection(task, conn);
				    conn.setAllowUserInteraction(true);
				    conn.setConnectTimeout(10000);
				    conn.setReadTimeout(10000);
					// With no bytes left, e.g. startPosition 2000 and endPosition 2000, no
					// response is read and the block counts as completed.
					if (startPosition < endPosition) {
			    		conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
						Logger.verbose("DownloadTask", "Thread " + threadIndex + " startPosition is " + startPosition);
						Logger.verbose("DownloadTask", "Thread " + threadIndex + " endPosition is " + endPosition);
						int code = conn.getResponseCode();
						if (bos != null && (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL)) {
							// status 5 means paused
							if (DownloadTask.getStatus(owner) == 5) {
								while (DownloadTask.getStatus(owner) == 5) {
									sleep(1000);
								}
							}
							is = conn.getInputStream();
							byte[] buf = new byte[2048];
							while (DownloadTask.getStatus(owner) != 3) {
								int offset = 0;
								if ((count = is.read(buf)) != -1) {
									bos.write(buf, offset, count);
									offset = count;
									thisDownloadBytes += offset;
									bos.flush();
								} else {
									break;
								}
								// Advancing startPosition makes a reconnect request only the rest:
								// range 1000-1999 cut off after 600 bytes resumes with
								// bytes=1600-1999.
								startPosition += offset;
								downloadedBytes += offset;
								if (DownloadTask.getStatus(owner) == 5) {
									while (DownloadTask.getStatus(owner) == 5) {
										sleep(1000);
									}
								}
								if (DownloadTask.getStatus(owner) == 4) {
									Logger.verbose("DownloadTask", "Thread " + threadIndex + " cancel.");
									break;

								}

							}
							// reconnect and resume when the range was not fully received
							if (thisDownloadBytes < totalBytes) {
								is.close();
								// a failed (3) or cancelled (4) task ends here instead of reconnecting
								if (DownloadTask.getStatus(owner) == 3 || DownloadTask.getStatus(owner) == 4) {
									bos.close();
									conn.disconnect();
									latch.countDown();
									return;
								}
								// Reconnects without touching retryTimes, since a short stream
								// raised no exception.
								continue;
							}
							status = 1;
							// close stream and connection
							bos.close();
							is.close();
						} else {
							Logger.verbose("DownloadTask", "Thread " + threadIndex + ": code = " + code
									+ ", status = " + conn.getResponseMessage());
							status = 2;
							DownloadTask.setStatus(owner, 3);
							if (bos != null) {
								bos.close();
							}
							conn.disconnect();
							Logger.verbose("DownloadTask", "Thread " + threadIndex + " finished.");
							latch.countDown();
							break;
						}
					} else {
						status = 1;
					}
					Logger.verbose("DownloadTask", "Thread " + threadIndex + " finished.");
					latch.countDown();
					break;
				}
			} catch (IOException e) {
				// IOExceptions are retried up to 5 times in total, each after flushing buffered
				// bytes and sleeping getRetryInterval seconds. The count is never reset, and the
				// sixth failure sets task status 3. The failed connection and its stream are
				// released first.
				if (conn != null)
					conn.disconnect();
				if (++retryTimes <= 5) {
					try {
						bos.flush();
						TimeUnit.SECONDS.sleep(task.getRetryInterval());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					continue;
				} else {
					status = 2;
					DownloadTask.setStatus(owner, 3);
					latch.countDown();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}
			// Reached once the block has ended; the latch has already been counted down on each
			// path that gets here.
			if (bos != null) {
				try {
					bos.close();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
