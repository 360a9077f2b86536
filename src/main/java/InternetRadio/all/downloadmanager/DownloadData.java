/*
 * Downloads one on-demand item or album chapter over HTTP into a .tmp file next to its final .mp3
 * path, resuming from curSize with a Range request. The constructor fixes the save path. start()
 * runs startDownload() on a background thread in a retry loop. stop() and stopAndDel() clear
 * isRunning, which the copy loop checks after each read. Progress and state reach the caller as
 * Handler messages that carry param. When the download completes, the temp file is renamed and a
 * notification may be posted.
 */
package InternetRadio.all.downloadmanager;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadData extends BaseData
{
    private static final long serialVersionUID = 1L;
    /**
     * 下载完成时的extName
     */
    private static final String ExtDownFile = ".mp3";
    /**
     * 下载临时文件
     */
    private static final String ExtTmpFile = ".tmp";

    /**
     * Limit on failed attempts within one start() call; each failure is followed by a one-second
     * pause, so at most 40 attempts fail before the thread gives up.
     */
    private static final int MAXCOUNT = 40;

    /**
     * 开始下载
     */
    public static final int MsgWhatStart = 1000;

    /**
     * 下载完成
     */
    public static final int MsgWhatCompleted = MsgWhatStart + 1;

    /**
     * 更新进度条
     */
    public static final int MsgWhatDownloadInfo = MsgWhatStart + 2;

    /**
     * 下载失败
     */
    public static final int MsgWhatFailed = MsgWhatStart + 3;

    /**
     * 下载已停止
     */
    public static final int MsgWhatStoped = MsgWhatStart + 4;

    /**
     * 获取文件长度失败
     */
    public static final int MsgWhatGetFileLengthFailed = MsgWhatStart + 5;

    public boolean mIsDelete;// 是否是要删除的文件

    /**
     * 已经下载文件的大小
     */
    public int curSize = 0;

    /**
     * 需要下载文件的大小
     */
    public int fileSize = 0;

    // 以下是下载过程中需要的参数
    // -------------------------------------
    /**
     * 保存路径
     */
    private String savePath = "";

    /**
     * 保存文件夹
     */
    public String saveFloder = "";
    /**
     * Set by start() and the retry loop. Cleared by stop(), stopAndDel(), a length failure and the
     * end of every attempt.
     */
    private boolean isRunning = false;
    /**
     * When set, the worker deletes the temp file at the end of the attempt, after its streams are
     * closed.
     */
    private boolean isStopAndDelete;
    /**
     * Set by stop() and stopAndDel() and cleared by start(); the retry loop checks it after each
     * pause so a stop between attempts ends the retries.
     */
    private boolean isStopped;
    DownloadData param = null;

    // end

    /**
     * 是否在等待下载
     */
    private boolean isWaiting = true;

    /**
     * Failed attempts in the current start() call; start() resets it to 0.
     */
    private int recount = 0;

    public void setIsWaiting(boolean f)
    {
        isWaiting = f;
    }

    public boolean getIsWaiting()
    {
        return isWaiting;
    }

    /**
     * 是否正在下载
     * 
     * @return
     */
    public boolean running()
    {
        return isRunning;
    }

    /**
     * true:下载完成 false:下载未完成
     */
    public boolean isDownloadComplete()
    {
        // A size of 0 means the length is not yet known and never counts as complete. Example:
        // fileSize 1000 with curSize 1000 gives true; fileSize 0 with curSize 0 gives false.
        if (fileSize > 0 && curSize >= fileSize)
        {
            return true;
        }
        return false;
    }

    /**
     * 返回下载路径
     * 
     * @return
     */
    public String getSavePath()
    {
        return savePath;
    }

    /**
     * 返回下载未完成时的路径
     */
    private String getSaveTempPath()
    {
        // savePath already ends in .mp3, so the temp file is for example song.mp3.tmp; it is
        // renamed to savePath only when complete.
        return getSavePath() + ExtTmpFile;
    }

    /**
     * DownloadData的构造函数
     * 
     * @param data
     *            要下载的点播或章节数据
     */
    public DownloadData(GeneralBaseData data)
    {
    	// AodData items are saved directly in the download folder, while chapters go into a
    	// subfolder named after their album.
    	if (data instanceof AodData){
    		AodData aodData = (AodData) data;
    		this.id = aodData.id;
    		this.name = aodData.name;
    		this.url = aodData.download_url;
    		this.saveFloder = "";
    	}  else if (data instanceof ChaptersData){
    		ChaptersData chaptersData = (ChaptersData) data;
    		this.id = chaptersData.id;
    		this.name = chaptersData.name;
    		this.url = chaptersData.download_url;
    		// chaptersData.album must not be null; its name, made into a single path segment,
    		// becomes the folder name with a trailing separator.
    		this.saveFloder = toFileName(chaptersData.album.name) + File.separator;
		}
        String pathStr = FileUtils.getDownloadPath();

        String fileName = toFileName(this.name);
        String lastPath = fileName + ExtDownFile;
        // The parts are joined as given, with no separator added between pathStr and the folder.
        this.savePath = pathStr + this.saveFloder + lastPath;

        // If name.mp3 exists, it tries name(1).mp3, then name(2).mp3 and so on until a free name
        // is found. Only the .mp3 name is checked, not a leftover .tmp file.
        int i = 1;
        File file;
        while (true)
        {
	        file = new File(this.savePath);
        	if(file.exists()){
		        this.savePath = pathStr + this.saveFloder + fileName + "(" + i + ")" + ExtDownFile;
		        i++;
	        }
	        else
	        {
		        break;
	        }
        }

        // The folder is ensured here so the worker can later create the temp file inside it.
        CommUtils.makesureFileExist(pathStr+this.saveFloder);

    }

    /**
     * 将名称转换为单级文件名
     */
    private static String toFileName(String s)
    {
        // Slashes and backslashes become underscores so a title cannot add directory levels; for
        // example, a/b becomes a_b. A name of exactly . or .. becomes _ or __. Null is returned as
        // null.
        if (s == null)
        {
            return null;
        }
        String n = s.replace('/', '_').replace('\\', '_');
        if (n.equals(".") || n.equals(".."))
        {
            n = n.replace('.', '_');
        }
        return n;
    }

    /**
     * 重命名已经下载完成的文件，去掉.tmp
     * 
     * @return
     */
    private boolean renameToDownloadComplete()
    {
    	// 下载完成后，重命名
        File oldfile = new File(getSaveTempPath());
        File newfile = new File(savePath);
        // renameTo reports failure as false instead of throwing; the result is only logged, and
        // startDownload sends the completed message whatever this returns.
        boolean ret = oldfile.renameTo(newfile);

        LogUtils.DebugLog("DownloadData renameToDownloadComplete " + "tmp: " + getSaveTempPath());
        LogUtils.DebugLog("DownloadData renameToDownloadComplete " + "savePath: " + savePath);
        LogUtils.DebugLog("DownloadData renameToDownloadComplete " + "ret: " + ret);
        return ret;
    }


    /**
     * 开始下载
     */
    public void start(final Handler handler, final DownloadData param)
    {
        // A complete item only gets a completed message. If a run is already active, nothing
        // happens, so calling start() twice never launches a second thread.
        if (isDownloadComplete())
        {
            sendMsg2UI(handler, param, MsgWhatCompleted, curSize, fileSize);
        }
        else if (isRunning == false)
        {
            // These are reset before the thread starts so a stopped download can resume from
            // curSize.
            recount = 0;
            isStopped = false;
            isRunning = true;
            new Thread()
            {
                public void run()
                {
                    CommUtils.setThreadPrioritySecHigh();
                    while (true)
                    {
                        // A result of 0 means the attempt completed or was stopped, which ends the
                        // loop. A negative result means a length failure or an exception while
                        // running, and that is retried.
                        int startPos = startDownload(handler, param);
                        if (startPos < 0)
                        {
                            if (isDownloadComplete())
                            {
                                break;
                            }
                            else
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                recount++;
                                // A stop or delete during the pause ends the retries.
                                if (recount >= MAXCOUNT || isStopped)
                                {
                                    break;
                                }
                                else
                                {
                                    // startDownload always clears isRunning on exit, so it is set
                                    // again here; without this, the next attempt's copy loop would
                                    // stop after its first read.
                                    isRunning = true;
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * 停止下载
     */
    public void stop()
    {
        // Only flags change here. The worker sees the cleared isRunning after its current read, or
        // sees isStopped after its retry pause.
        isStopped = true;
        if (isRunning)
        {
            isRunning = false;

        }
    }

    /**
     * 停止下载并且删除中间文件
     */
    public void stopAndDel()
    {
        // During a run, the worker deletes the temp file after closing it. When idle, the temp
        // file is deleted here at once. The finished .mp3 is never touched.
        isStopped = true;
        if (isRunning)
        {
            isRunning = false;
            isStopAndDelete = true;
        }
        else
        {
            FileUtils.deleteFileOrPath(getSaveTempPath());
        }
    }


    /**
     * 下载过程
     */
    private int startDownload(Handler handler, DownloadData param)
    {
        // Returns 0 when the attempt completed or was stopped, -1 when no usable length came back,
        // and -2 when an exception hit while still running.
        int ret = 0;
        sendMsg2UI(handler, param, MsgWhatStart, 0, 0);
        LogUtils.DebugLog("DownloadData startDownload url " + url);

        RandomAccessFile fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;

        try
        {
            URL u = new URL(this.url);
            conn = (HttpURLConnection) u.openConnection();

            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Asks for bytes from curSize onward. A 206 reply therefore carries only the remaining
            // bytes, and its length is the remainder.
            conn.setRequestProperty("Range", "bytes=" + this.curSize + "-");
            int newFileSize = conn.getContentLength();
            // A 200 reply means the server sent the whole file, so curSize returns to 0.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // The server ignored the range and sends the whole file: it is written from the start.
                this.curSize = 0;
            }
            LogUtils.DebugLog("DownloadData getFileLength size: " + newFileSize
            		+ " curSize " + curSize);
            // An error page's length is not the file's: it fails like a missing length.
            if (newFileSize > 0 && conn.getResponseCode() < 300)
            {
                // Example: curSize 4000 and a 206 reply of 6000 bytes give 10000. After a 200
                // reply curSize is 0, so the total is just the reply length.
                newFileSize = curSize + newFileSize;
                // A changed total means the remote file differs from the partial one, so the temp
                // file is recreated and preallocated to the new size.
                if (fileSize != newFileSize)
                {
                    // 新建和本地不一致，删除本地文件跟着重新下载
                    File file = new File(getSaveTempPath());
                    if (file.exists())
                    {
                        file.delete();
                    }
                    this.fileSize = newFileSize;
                    fos = new RandomAccessFile(getSaveTempPath(), "rw");
                    fos.setLength(this.fileSize);
                }
                // When the size matches, the existing temp file is reopened without truncation so
                // the bytes already saved stay.
                if (fos == null)
                {
                    fos = new RandomAccessFile(getSaveTempPath(), "rw");
                }
                bis = new BufferedInputStream(conn.getInputStream());

                byte[] buffer = new byte[80 * 512];
                int count = 0;
                int len = 0;
                // Progress is sent roughly once per 1% of the file: a 1,000,000-byte file reports
                // after more than 10,000 new bytes.
                int size = this.fileSize / 100;
                while ((len = bis.read(buffer)) > 0 && isRunning)
                {
                    // Seeking to curSize places each write right after the saved bytes, including
                    // on a resume.
                    fos.seek(this.curSize);
                    fos.write(buffer, 0, len);
                    this.curSize += len;

                    if (isDownloadComplete())
                    {
                        // The file is closed and set to null before renaming so its handle is
                        // released and the finally block does not close it again.
                        fos.close();
                        fos = null;
                    	renameToDownloadComplete();
                        sendMsg2UI(handler, param, MsgWhatCompleted, this.curSize, this.fileSize);
                        if (DownloadManager.getInstance().isShowNotify())
                        {
                            setNotify(param);
                        }
                        break;
                    }
                    else
                    {
                        count += len;
                        if (count > size)
                        {
                            sendMsg2UI(handler, param, MsgWhatDownloadInfo, this.curSize, this.fileSize);
                            count = 0;
                        }
                    }
                    
                    // A 10 ms pause after each buffer of up to 40,960 bytes throttles the copy.
                    Thread.sleep(10);
                }
                if (isRunning && isDownloadComplete() == false)
                {
                    // The connection ended early: failed, so start() tries again from curSize.
                    throw new IOException("connection closed at " + curSize + " of " + fileSize);
                }
            }
            else
            {
                // This return skips the stopped message and the temp-file deletion below; start()
                // still retries, since -1 is negative.
                ret = -1;
                sendMsg2UI(handler, param, MsgWhatGetFileLengthFailed, 0, 0);
                isRunning = false;
                return ret;
            }

        } catch (Exception e)
        {
            LogUtils.PST(e);
            // An exception after a stop keeps ret at 0, so start() does not retry.
            if (isRunning == true)
            {
                ret = -2;
            }
            sendMsg2UI(handler, param, MsgWhatFailed, 0, 0);
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    LogUtils.PST(e);
                }
            }
            if (bis != null)
            {
                try
                {
                    bis.close();
                } catch (IOException e)
                {
                    LogUtils.PST(e);
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        // Completion and failures while running leave isRunning true here, so only a stop sends
        // the stopped message.
        if (isRunning == false)
        {
            sendMsg2UI(handler, param, MsgWhatStoped, 0, 0);
        }
        isRunning = false;
        // Deleting only after the finally block has closed the file lets the temp file be removed.
        if (isStopAndDelete)
        {
            FileUtils.deleteFileOrPath(getSaveTempPath());
        }

        return ret;
    }

    /**
     * 重写equals方法，实现两个对象比较
     */

    public boolean equals(Object o)
    {
        boolean ret = false;

        if (o instanceof DownloadData)
        {
            DownloadData d = (DownloadData) o;
            // Equal only when both url and id match. This object's url and id must not be null or
            // this throws. A non-DownloadData argument gives false.
            if (this.url.equals(d.url) && this.id.equals(d.id))
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }

        LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);

        return ret;
    }

    /**
     * 发送消息给UI
     * 
     * @param code
     */
    private void sendMsg2UI(Handler handler, DownloadData param, int code, int arg1, int arg2)
    {
        LogUtils.DebugLog("DownloadData sendMsg2UI what " + code + " " + arg1 + " " + arg2);
        // A null handler skips the message. param travels as msg.obj so the receiver knows which
        // download the message is about.
        if (handler != null)
        {
            Message msg = handler.obtainMessage(code, arg1, arg2);
            msg.obj = param;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a completion notification. Tapping it opens the main activity with a one-item list
     * that points at param's saved .mp3 and asks it to play index 0.
     */
    public void setNotify(DownloadData param)
    {
        AodData data = new AodData();
        data.id = "";
        // The url is the local save path, so playback reads the downloaded file.
        data.url = param.savePath;
        data.name = param.name;

        Intent intent = new Intent(SolteTroApplication.mContext, SolteTroMainActivity.class);
        intent.putExtra("StartPlayActivity", true);
        AodListData listData = AodListData.createListData(data);
        intent.putExtra("StartPlayData", listData);
        intent.putExtra("StartPlayIndex", 0);
        intent.putExtra("FirstTab", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 创建PendingIntent
        PendingIntent pi = PendingIntent.getActivity(SolteTroApplication.mContext, 0x02, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 创建一个Notification
        Notification notify = new Notification();
        notify.icon = R.drawable.ic_launcher_notification;
        notify.tickerText = param.name + "下载完成";
        // Auto-cancel removes the notification once it is tapped.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.defaults = Notification.DEFAULT_ALL;
        notify.setLatestEventInfo(SolteTroApplication.mContext, param.name, "下载完成,点击播放", pi);

        NotificationManager nm = (NotificationManager) SolteTroApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling and then notifying under the same id leaves only the latest completion
        // showing.
        nm.cancel(R.string.download_service_started);
        nm.notify(R.string.download_service_started, notify);
    }

}
