/*
 * Runs one split download from start to end on its own thread. run sizes the blocks, resumes from
 * bytes already on disk, and starts one BlockDownloadThread per block in a cached pool. Every
 * refresh interval it polls the provider row for a cancel and writes the summed progress and
 * pending time back. Once the latch handed to the block threads reaches zero, it waits, then
 * either cleans up after a cancel or merges the blocks. Before posting, it removes any pending
 * message 0, then posts 3 after a cancel, 2 after a failed merge and 1 otherwise.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadInfo.DOWNLOAD_STATUS;
import com.telvefen.ddmusic.download.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Coordinates a block download. The file is split into getThreadCount blocks, each fetched by one
 * BlockDownloadThread. Progress is polled into the provider, then the blocks are merged, or removed on
 * cancel.
 */
public class SplitDownloadThread extends Thread
{

    /**
     * fileSize is the full length the block ranges are laid out over. overwrite decides whether
     * the target is deleted before the download and, in block mode, whether merging writes the
     * plain name or the "(1)" name.
     */
    public SplitDownloadThread(DownloadTask task, DownloadTask currentTask, long fileSize, boolean overwrite)
    {
        super();
        blockSize = 0L;
        this.fileSize = 0L;
        this.task = task;
        this.currentTask = currentTask;
        this.fileSize = fileSize;
        this.overwrite = overwrite;
    }

    /**
     * Appends the block files to one output file. With keep-partial the output goes under saveDir;
     * otherwise it is an app-private file (MODE_PRIVATE). Any IO failure sets task status 3.
     */
    private void mergeBlocks(BlockDownloadThread threadArray[])
    {
        try
        {
            FileOutputStream fos;
            // Only block mode without overwrite gives the output the "(1)" suffix; every other
            // case writes the plain file name.
            if(DownloadTask.isBlockMode(currentTask))
                if(overwrite)
                    if(DownloadTask.isKeepPartial(task))
                        fos = new FileOutputStream(new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).toString()), false);
                    else
                        fos = DownloadTask.getContext(task).openFileOutput(DownloadTask.getFileName(task), Context.MODE_PRIVATE);
                else
                if(DownloadTask.isKeepPartial(task))
                    fos = new FileOutputStream(new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).append("(1)").toString()), false);
                else
                    fos = DownloadTask.getContext(task).openFileOutput((new StringBuilder()).append(DownloadTask.getFileName(task)).append("(1)").toString(), Context.MODE_PRIVATE);
            else
            if(DownloadTask.isKeepPartial(task))
                fos = new FileOutputStream(new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).toString()), false);
            else
                fos = DownloadTask.getContext(task).openFileOutput(DownloadTask.getFileName(task), Context.MODE_PRIVATE);
            BufferedOutputStream os = new BufferedOutputStream(fos);
            for(int blockIndex = 0; blockIndex < DownloadTask.getThreadCount(task); blockIndex++)
            {
                // A failure status on currentTask stops merging. Empty block files are removed
                // first and non-empty ones are kept.
                if(DownloadTask.getStatus(currentTask) == 3)
                {
                    for(int k = 0; k < DownloadTask.getThreadCount(task); k++)
                        if(threadArray[k].file.length() == 0L)
                            threadArray[k].file.delete();

                    Logger.verbose("DownloadTask", "download fail\ufffd\ufffdplease reset the thread number\ufffd\ufffd");
                    break;
                }
                FileInputStream is = new FileInputStream(new File(threadArray[blockIndex].file.getAbsolutePath()));
                BufferedInputStream in = new BufferedInputStream(is);
                Logger.verbose("DownloadTask", (new StringBuilder()).append("Now is file ").append(threadArray[blockIndex].threadIndex).toString());
                int data = -1;
                long size = 0L;
                byte buffer[] = new byte[8192];
                // Blocks are copied in index order through an 8192-byte buffer, so block 0 must
                // hold the file's first bytes.
                while((data = in.read(buffer)) != -1) 
                {
                    size += data;
                    os.write(buffer, 0, data);
                }
                in.close();
                // A block file is deleted only after it was copied and its thread reported status
                // 1. Otherwise the task is marked 3 and merging stops, leaving that block file on
                // disk.
                if(threadArray[blockIndex].status == 1)
                {
                    threadArray[blockIndex].file.delete();
                } else
                {
                    DownloadTask.setStatus(task, 3);
                    break;
                }
            }

            os.flush();
            os.close();
        }
        catch(FileNotFoundException ffe)
        {
            ffe.printStackTrace();
            DownloadTask.setStatus(task, 3);
        }
        catch(IOException ie)
        {
            ie.printStackTrace();
            DownloadTask.setStatus(task, 3);
        }
    }

    /**
     * Returns how many bytes each block already has on disk, read from files named
     * "<fileName>_<n>". If the target file has content, the block files are deleted instead, so
     * every block restarts from 0, and the target is recreated empty when merging overwrites it
     * (otherwise merging writes to the "(1)" name and the target stays).
     */
    private long[] prepareBlockFiles(String path, String fileName, long fileSize, long block[])
    {
        boolean delete = false;
        File sdFile = new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).toString());
        long sdFileSize = sdFile.length();
        if(sdFile.exists())
            Logger.verbose("DownloadTask", (new StringBuilder()).append("file ").append(DownloadTask.getFileName(task)).append(" has exists!").toString());
        // An empty or absent target keeps any block files for resuming.
        if(sdFileSize == 0L)
        {
            delete = false;
        } else
        {
            DownloadTask.setFileChanged(task, true);
            if(overwrite)
                sdFile.delete();
            delete = true;
            try
            {
                sdFile.createNewFile();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // Zero-length files, and names that don't start with the file name and "_", are skipped.
        // For "song" with a 500-byte "song_0", an empty "song_1" and a "song_12", block becomes
        // [500, 0, ...], since "song_12" fails the one-digit test.
        File files[] = new File(DownloadTask.getInfo(currentTask).saveDir).listFiles();
        for(int i = 0; i < files.length; i++)
        {
            String tmpFileName = files[i].getName();
            if(tmpFileName == null || files[i].length() <= 0L || !tmpFileName.startsWith((new StringBuilder()).append(DownloadTask.getFileName(task)).append("_").toString()))
                continue;
            // The block index is the single digit after the file name and "_" (for example "song_3"
            // gives 3). Other names, or an index not below the thread count, are not block files.
            String blockIndex = tmpFileName.substring(DownloadTask.getFileName(task).length() + 1);
            if(!blockIndex.matches("[0-9]") || Integer.parseInt(blockIndex) >= block.length)
                continue;
            int blockId = Integer.parseInt(blockIndex);
            if(delete)
                files[i].delete();
            else
                block[blockId] = files[i].length();
        }

        return block;
    }

    public void run()
    {
        Logger.verbose("DownloadTask", "download thread..");
        // The latch and the arrays are sized by currentTask's thread count, while blockSize
        // divides by task's count. The latch is handed to every block thread.
        CountDownLatch latch = new CountDownLatch(DownloadTask.getThreadCount(currentTask));
        BlockDownloadThread threadArray[] = new BlockDownloadThread[DownloadTask.getThreadCount(currentTask)];
        long block[] = new long[DownloadTask.getThreadCount(currentTask)];
        // This is integer division, and the last block absorbs the remainder through endPosition
        // below.
        blockSize = fileSize / DownloadTask.getThreadCount(task);
        block = prepareBlockFiles(DownloadTask.getInfo(currentTask).saveDir, DownloadTask.getFileName(currentTask), fileSize, block);
        // Bytes already on disk are summed and written to the provider row as download_size before
        // any thread starts.
        long lastDownloadSize = 0L;
        for(int i = 0; i < DownloadTask.getThreadCount(currentTask); i++)
            lastDownloadSize += block[i];

        DownloadTask.setDownloadSize(task, lastDownloadSize);
        ContentValues values = new ContentValues();
        // The row is matched by pid and type, giving for example "pid=5 and type='x'".
        String taskWhere = String.format("%s=%s and %s='%s'", new Object[] {
            "pid", Integer.valueOf(DownloadTask.getInfo(task).downloadId), "type", DownloadTask.getInfo(task).type
        });
        values.put("download_size", Long.valueOf(DownloadTask.getInfo(task).downloadSize));
        DownloadTask.getContext(task).getContentResolver().update(DownloadInfo.CONTENT_URI, values, taskWhere, null);
        executor = Executors.newCachedThreadPool();
        long realLastTime = 0L;
        for(int i = 0; i < DownloadTask.getThreadCount(currentTask); i++)
        {
            // Each block starts at its offset plus the bytes it already has. With fileSize 1000
            // and 3 threads, blockSize is 333 and the ranges are 0-332, 333-665 and 666-1000. If
            // block 1 already has 100 bytes, its start moves to 433.
            block[i] = block[i] + blockSize * i;
            long endPosition = i != DownloadTask.getThreadCount(currentTask) - 1 ? blockSize * (i + 1) - 1L : fileSize;
            BlockDownloadThread blockThread = new BlockDownloadThread(task, currentTask, latch, i, block[i], endPosition);
            blockThread.setPriority(Thread.MAX_PRIORITY);
            threadArray[i] = blockThread;
            executor.execute(blockThread);
        }

        try
        {
            // realLastTime starts at the task's startTime, so the first pass adds all the time
            // since then to pendingTime.
            realLastTime = DownloadTask.getInfo(task).startTime;
            Cursor cursor = DownloadTask.getContext(task).getContentResolver().query(DownloadInfo.CONTENT_URI, null, taskWhere, null, null);
            ContentValues progressValues = new ContentValues();
            do
            {
                // The loop ends when the latch is at zero. It also ends when the provider row's
                // column 10 holds the CANCELED value, which sets currentTask's status to 4.
                if(latch.getCount() <= 0L)
                    break;
                cursor.requery();
                if(cursor != null && cursor.moveToNext() && cursor.getString(10).equals(DOWNLOAD_STATUS.CANCELED.getValue()))
                {
                    DownloadTask.setStatus(currentTask, 4);
                    break;
                }
                // Progress is written only while currentTask's status is 1. It is the on-disk
                // bytes plus each thread's downloadedBytes, for example 500 + 100 + 200 = 800.
                if(DownloadTask.getStatus(currentTask) == 1)
                {
                    long downloadSize = lastDownloadSize;
                    for(int i = 0; i < DownloadTask.getThreadCount(task); i++)
                        downloadSize += threadArray[i].downloadedBytes;

                    DownloadTask.setDownloadSize(task, downloadSize);
                    progressValues.put("download_size", Long.valueOf(DownloadTask.getInfo(task).downloadSize));
                    DownloadInfo downloadinfo = DownloadTask.getInfo(task);
                    // pendingTime grows by the wall time since the previous pass, including the
                    // sleep.
                    downloadinfo.pendingTime = downloadinfo.pendingTime + (System.currentTimeMillis() - realLastTime);
                    progressValues.put("download_pending_time", Long.valueOf(DownloadTask.getInfo(task).pendingTime));
                    DownloadTask.getContext(task).getContentResolver().update(DownloadInfo.CONTENT_URI, progressValues, taskWhere, null);
                }
                realLastTime = System.currentTimeMillis();
                sleep(DownloadTask.getRefreshInterval(task));
            } while(true);
            if(cursor != null)
                cursor.close();
            // This waits for the latch even after a cancel, so the block files are merged or
            // deleted only once the count reaches zero.
            latch.await();
            executor.shutdown();
            // This branch runs when task's status is 4. Message 3 goes to the front of the handler
            // queue after any pending message 0 is removed.
            if(DownloadTask.getStatus(task) == 4)
            {
                Logger.verbose("DownloadTask", "Download Thread cancel.");
                DownloadTask.getHandler(task).removeMessages(0);
                Message message = DownloadTask.getHandler(task).obtainMessage();
                message.what = 3;
                DownloadTask.getHandler(task).sendMessageAtFrontOfQueue(message);
                // Unless partial files are kept, a cancel removes every block file and the target
                // file.
                if(!DownloadTask.isKeepPartial(task))
                {
                    for(int i = 0; i < DownloadTask.getThreadCount(currentTask); i++)
                        threadArray[i].file.delete();

                    File sdFile = new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).toString());
                    if(sdFile.exists())
                        sdFile.delete();
                }
            } else
            {
                mergeBlocks(threadArray);
                // Status 3 on currentTask after merging leads to message 2 and, unless partial
                // files are kept, the same cleanup as a cancel. Any other status posts message 1.
                if(DownloadTask.getStatus(currentTask) == 3)
                {
                    DownloadTask.getHandler(task).removeMessages(0);
                    Message message = DownloadTask.getHandler(task).obtainMessage();
                    message.what = 2;
                    DownloadTask.getHandler(task).sendMessageAtFrontOfQueue(message);
                    if(!DownloadTask.isKeepPartial(task))
                    {
                        for(int i = 0; i < DownloadTask.getThreadCount(currentTask); i++)
                            threadArray[i].file.delete();

                        File sdFile = new File((new StringBuilder()).append(DownloadTask.getInfo(currentTask).saveDir).append("/").append(DownloadTask.getFileName(task)).toString());
                        if(sdFile.exists())
                            sdFile.delete();
                    }
                } else
                {
                    DownloadTask.getHandler(task).removeMessages(0);
                    Message message = DownloadTask.getHandler(task).obtainMessage();
                    message.what = 1;
                    DownloadTask.getHandler(task).sendMessageAtFrontOfQueue(message);
                }
            }
        }
        catch(InterruptedException e)
        {
            // An interrupt while sleeping or waiting ends the thread without posting any message
            // or doing any cleanup.
            e.printStackTrace();
        }
    }

    /**
     * Set only in run, and shut down after the latch wait.
     */
    public ExecutorService executor;
    final DownloadTask task;
    private long blockSize;
    private long fileSize;
    /**
     * Both task and currentTask are read throughout. saveDir comes from currentTask, while the
     * provider row, context and handler come from task.
     */
    private DownloadTask currentTask;
    private boolean overwrite;

}
