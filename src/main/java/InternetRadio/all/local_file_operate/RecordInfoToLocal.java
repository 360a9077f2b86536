/*
 * Holds one download record (position, size, name, source and a flag) and serializes it as
 * semicolon-separated key=value text. writeInfoToLocalFile writes that text over the target file,
 * and getFile returns the file from the last write attempt.
 */
package InternetRadio.all.local_file_operate;

import cn.soltetro.utils.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class RecordInfoToLocal
{
    private long currentPos; // 开始位置
    private long fileSize; // 文件大小
    private String fileName; // 文件名
    private String fileWebsite; // 文件源地址
    private File file;     
  //正在下载中，是否是停止按钮。
    private int buttonFlag = 0;  
    public void setCurrentPos(long currentPos)
    {
	this.currentPos = currentPos;
    }
    
    public long getCurrentPos()
    {
	return currentPos;
    }
    
    public long getFileSize()
    {
	return fileSize;
    }
    
    public void setFileSize(long fileSize)
    {
	this.fileSize = fileSize;
    }
    
    public int getIsComplete()
    {
	return buttonFlag;
    }
    
    public void setIsComplete(int isComplete)
    {
	this.buttonFlag = isComplete;
    }
    
    public String getFileWebsite()
    {
	return fileWebsite;
    }
    
    public void setFileWebsite(String fileWebsite)
    {
	this.fileWebsite = fileWebsite;
    }
    
    public String getFileName()
    {
	return fileName;
    }

    public void setFileName(String fileName)
    {
	this.fileName = fileName;
    }

    public String getFileInfo()
    {
    	String fileInfo = ""; 
    	StringBuilder sb=new StringBuilder();
    	// For example, currentPos 100, fileSize 2048 and buttonFlag 0 give
    	// "currentPos=100;fileSize=2048;fileName=...;fileWebsite=...;buttonFlag=0"; the last pair
    	// has no trailing semicolon, and null strings appear as "null".
    	sb.append("currentPos="+currentPos+";");
    	sb.append("fileSize="+fileSize+";");
    	sb.append("fileName="+fileName+";");
    	sb.append("fileWebsite="+fileWebsite+";");
    	sb.append("buttonFlag="+buttonFlag+"");
    	fileInfo=sb.toString();
	return fileInfo;
    }

    public  void writeInfoToLocalFile(String pathName,String fileName){
        // The two parts are joined with no separator, so pathName must end with one. The file
        // field is set before the write, even if the write then fails.
        file=new File(pathName+fileName);//创建文件
        String content=getFileInfo();//获取文件信息
        try{
        RandomAccessFile  randomFile=new RandomAccessFile(file, "rw");//以读写方式打开文件
        randomFile.setLength(0); // no byte of a longer old record stays behind
        // getBytes uses the platform default charset.
        randomFile.write(content.getBytes());//将内容写入到文件开头
        //关闭文件
        randomFile.close();
        }catch(Exception e){
         // Failures are only logged; the caller gets no signal that the write failed.
         LogUtils.DebugLog(e);
        
        }
        
    
    }
    
    public File getFile(){
    	return file;
    
    }
}
